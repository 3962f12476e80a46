/*
 * Bridges a meta-method call to IOGroovyMethods.writeLine, casting the receiver to BufferedWriter
 * and the single argument to String. It returns null after the call instead of any result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$884 extends GeneratedMetaMethod {

    public dgm$884(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        try {
            // A Writer that is not a BufferedWriter fails this cast with ClassCastException, so
            // the line is never written.
            IOGroovyMethods.writeLine((java.io.BufferedWriter) object, (java.lang.String) args[0]);
            return null;
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        try {
            Object[] array = coerceArgumentsToClasses(args);
            IOGroovyMethods.writeLine((java.io.BufferedWriter) object, (java.lang.String) array[0]);
            return null;
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }
    @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
