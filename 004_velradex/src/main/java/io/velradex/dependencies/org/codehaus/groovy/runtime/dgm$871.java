/*
 * Exposes IOGroovyMethods.withObjectInputStream(InputStream, ClassLoader, Closure) as a meta
 * method. The receiver is cast to InputStream, and the two array arguments are cast to ClassLoader
 * and Closure. doMethodInvoke runs coerceArgumentsToClasses on the arguments before casting them.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$871 extends GeneratedMetaMethod {

    public dgm$871(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        try {
            // A wrong argument type fails here with ClassCastException before the delegate runs.
            // IO failures from the delegate leave unwrapped.
            return IOGroovyMethods.withObjectInputStream((java.io.InputStream) object, (java.lang.ClassLoader) args[0], (io.velradex.dependencies.groovy.lang.Closure) args[1]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        try {
            Object[] array = coerceArgumentsToClasses(args);
            return IOGroovyMethods.withObjectInputStream((java.io.InputStream) object, (java.lang.ClassLoader) array[0], (io.velradex.dependencies.groovy.lang.Closure) array[1]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }
    @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
