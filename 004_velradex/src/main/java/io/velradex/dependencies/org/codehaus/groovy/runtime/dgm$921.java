/*
 * Calls ResourceGroovyMethods.append with a File receiver, a Reader and a String, and returns
 * null; in both entry points a try block passes any Throwable to the sneaky rethrow helper, which
 * throws it again untouched.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.append(java.io.File,java.io.Reader,java.lang.String)*/
public class dgm$921 extends GeneratedMetaMethod {

    public dgm$921(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
        // Argument order is fixed: element 0 must be a Reader and element 1 a String. A
        // one-element array throws ArrayIndexOutOfBoundsException, which the catch rethrows
        // unchanged.
        ResourceGroovyMethods.append((java.io.File) object, (java.io.Reader) arguments[0], (java.lang.String) arguments[1]);}
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        try {argumentArray = coerceArgumentsToClasses(argumentArray);
        ResourceGroovyMethods.append((java.io.File) object, (java.io.Reader) argumentArray[0], (java.lang.String) argumentArray[1]);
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
