/*
 * Calls ResourceGroovyMethods.append with a File receiver and a Writer argument and returns null.
 * Failures propagate unchanged through rethrow, so a checked exception thrown by append reaches
 * the dynamic caller without a throws clause or a wrapper.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.append(java.io.File,java.io.Writer)*/
public class dgm$919 extends GeneratedMetaMethod {

    public dgm$919(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A receiver that is not a File, or a first argument that is not a Writer, throws
     * ClassCastException inside the try, and rethrow passes it on unchanged.
     */
    public Object invoke(Object object, Object[] arguments) {
        try {
        ResourceGroovyMethods.append((java.io.File) object, (java.io.Writer) arguments[0]);}
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        try {argumentArray = coerceArgumentsToClasses(argumentArray);
        ResourceGroovyMethods.append((java.io.File) object, (java.io.Writer) argumentArray[0]);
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
