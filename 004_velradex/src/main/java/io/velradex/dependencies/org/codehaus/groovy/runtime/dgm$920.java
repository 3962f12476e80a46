/*
 * Appends an arbitrary Object to a File via ResourceGroovyMethods.append and returns null. The
 * first argument is passed without a cast, so any value, null included, reaches the target, and
 * exceptions escape unchanged through rethrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.append(java.io.File,java.lang.Object)*/
public class dgm$920 extends GeneratedMetaMethod {

    public dgm$920(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
        // With no cast on arguments[0], the only cast that can fail here is the File cast on the
        // receiver.
        ResourceGroovyMethods.append((java.io.File) object, arguments[0]);}
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        try {argumentArray = coerceArgumentsToClasses(argumentArray);
        ResourceGroovyMethods.append((java.io.File) object, argumentArray[0]);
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
