/*
 * Appends the contents of an InputStream to a File through ResourceGroovyMethods.append, returning
 * null. Exceptions, checked or not, leave both entry points as the same Throwable, because the
 * catch passes them to rethrow instead of wrapping them.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.append(java.io.File,java.io.InputStream)*/
public class dgm$917 extends GeneratedMetaMethod {

    public dgm$917(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
        ResourceGroovyMethods.append((java.io.File) object, (java.io.InputStream) arguments[0]);}
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Coercion sits inside the try, so a failure while coercing is rethrown through the same
        // path as a failure in append.
        try {argumentArray = coerceArgumentsToClasses(argumentArray);
        ResourceGroovyMethods.append((java.io.File) object, (java.io.InputStream) argumentArray[0]);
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
