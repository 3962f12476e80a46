/*
 * Passes a File receiver and a Closure to ResourceGroovyMethods.eachByte and returns null. Any
 * Throwable from eachByte or from the casts is caught and rethrown unchanged via rethrow, so
 * checked exceptions are neither wrapped nor declared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.eachByte(java.io.File,io.velradex.dependencies.groovy.lang.Closure)*/
public class dgm$929 extends GeneratedMetaMethod {

    public dgm$929(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
        // Only arguments[0] is read; a missing element throws ArrayIndexOutOfBoundsException
        // inside the try and passes through rethrow like any other failure.
        ResourceGroovyMethods.eachByte((java.io.File) object, (Closure) arguments[0]);}
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        try {argumentArray = coerceArgumentsToClasses(argumentArray);
        ResourceGroovyMethods.eachByte((java.io.File) object, (Closure) argumentArray[0]);
        }
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    /**
     * T is inferred as RuntimeException at the call sites and the cast is erased, so a checked
     * exception escapes at runtime.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
        throw (T) t;
    }
}
