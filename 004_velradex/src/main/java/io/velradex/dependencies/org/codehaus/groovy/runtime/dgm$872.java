/*
 * Exposes IOGroovyMethods.withObjectOutputStream(OutputStream, Closure) as a meta method, casting
 * the receiver to OutputStream and the single array argument to Closure. doMethodInvoke runs
 * coerceArgumentsToClasses before the cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$872 extends GeneratedMetaMethod {

    public dgm$872(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        try {
            return IOGroovyMethods.withObjectOutputStream((java.io.OutputStream) object, (io.velradex.dependencies.groovy.lang.Closure) args[0]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        try {
            // The array returned by coerceArgumentsToClasses, not the raw args, supplies the
            // Closure passed on.
            Object[] array = coerceArgumentsToClasses(args);
            return IOGroovyMethods.withObjectOutputStream((java.io.OutputStream) object, (io.velradex.dependencies.groovy.lang.Closure) array[0]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }
    @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
