/*
 * Bridges a meta-method call to IOGroovyMethods.withWriter(OutputStream, String, Closure), with
 * the String at array index 0 and the Closure at index 1. doMethodInvoke casts the coerced array
 * rather than args.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$882 extends GeneratedMetaMethod {

    public dgm$882(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        try {
            // A null String at index 0 casts without error and is passed on as null.
            return IOGroovyMethods.withWriter((java.io.OutputStream) object, (java.lang.String) args[0], (io.velradex.dependencies.groovy.lang.Closure) args[1]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        try {
            Object[] array = coerceArgumentsToClasses(args);
            return IOGroovyMethods.withWriter((java.io.OutputStream) object, (java.lang.String) array[0], (io.velradex.dependencies.groovy.lang.Closure) array[1]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }
    @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
