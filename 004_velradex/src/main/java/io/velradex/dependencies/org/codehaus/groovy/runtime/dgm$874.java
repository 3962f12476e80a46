/*
 * Delegates to IOGroovyMethods.withPrintWriter for a Writer receiver. The receiver is cast to
 * Writer and the first argument to Closure, and the delegate's result is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$874 extends GeneratedMetaMethod {

    public dgm$874(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        try {
            return IOGroovyMethods.withPrintWriter((java.io.Writer) object, (io.velradex.dependencies.groovy.lang.Closure) args[0]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        try {
            // The array returned by coerceArgumentsToClasses, not args, is what gets cast and
            // passed to the delegate.
            Object[] array = coerceArgumentsToClasses(args);
            return IOGroovyMethods.withPrintWriter((java.io.Writer) object, (io.velradex.dependencies.groovy.lang.Closure) array[0]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }
    @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
