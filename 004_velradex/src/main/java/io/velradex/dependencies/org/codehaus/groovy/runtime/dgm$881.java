/*
 * Bridges a meta-method call to IOGroovyMethods.withWriter for a Writer receiver and one Closure
 * argument, returning the delegate's result. doMethodInvoke casts only after
 * coerceArgumentsToClasses has run.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$881 extends GeneratedMetaMethod {

    public dgm$881(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        try {
            // Only args[0] is read. An empty array fails with ArrayIndexOutOfBoundsException
            // before the delegate runs.
            return IOGroovyMethods.withWriter((java.io.Writer) object, (io.velradex.dependencies.groovy.lang.Closure) args[0]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        try {
            Object[] array = coerceArgumentsToClasses(args);
            return IOGroovyMethods.withWriter((java.io.Writer) object, (io.velradex.dependencies.groovy.lang.Closure) array[0]);
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }
    @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
