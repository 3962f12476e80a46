/*
 * Bridges a meta-method call to IOGroovyMethods.withWriter for an OutputStream receiver with one
 * Closure argument and no String argument. doMethodInvoke casts the array returned by
 * coerceArgumentsToClasses.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$880 extends GeneratedMetaMethod {

    public dgm$880(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        try {
            // The receiver cast selects the OutputStream overload; a receiver that is not an
            // OutputStream fails here with ClassCastException.
            return IOGroovyMethods.withWriter((java.io.OutputStream) object, (io.velradex.dependencies.groovy.lang.Closure) args[0]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        try {
            Object[] array = coerceArgumentsToClasses(args);
            return IOGroovyMethods.withWriter((java.io.OutputStream) object, (io.velradex.dependencies.groovy.lang.Closure) array[0]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }
    @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
