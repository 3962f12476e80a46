/*
 * Calls ResourceGroovyMethods.append with a File receiver, a Writer and a String, returning null;
 * doMethodInvoke reads its two elements from the array returned by coerceArgumentsToClasses,
 * invoke from the raw array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.append(java.io.File,java.io.Writer,java.lang.String)*/
public class dgm$922 extends GeneratedMetaMethod {

    public dgm$922(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
        // The cast to String is a plain Java cast, so a second element that is not a String fails
        // with ClassCastException; invoke does no toString conversion of its own.
        ResourceGroovyMethods.append((java.io.File) object, (java.io.Writer) arguments[0], (java.lang.String) arguments[1]);}
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        try {argumentArray = coerceArgumentsToClasses(argumentArray);
        ResourceGroovyMethods.append((java.io.File) object, (java.io.Writer) argumentArray[0], (java.lang.String) argumentArray[1]);
        }
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
        throw (T) t;
    }
}
