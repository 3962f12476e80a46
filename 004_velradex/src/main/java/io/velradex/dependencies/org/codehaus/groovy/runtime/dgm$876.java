/*
 * Bridges a meta-method call to IOGroovyMethods.withReader for a Reader receiver and one Closure
 * argument, returning whatever that call returns. doMethodInvoke first passes the arguments
 * through coerceArgumentsToClasses.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$876 extends GeneratedMetaMethod {

    public dgm$876(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        try {
            // A null receiver casts without error and is handed on to the delegate as null.
            return IOGroovyMethods.withReader((java.io.Reader) object, (io.velradex.dependencies.groovy.lang.Closure) args[0]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        try {
            Object[] array = coerceArgumentsToClasses(args);
            return IOGroovyMethods.withReader((java.io.Reader) object, (io.velradex.dependencies.groovy.lang.Closure) array[0]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }
    @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
