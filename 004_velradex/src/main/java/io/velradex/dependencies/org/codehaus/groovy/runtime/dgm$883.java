/*
 * Bridges a meta-method call to IOGroovyMethods.write(Writer, Writable). The delegate is called as
 * a statement, and both entry points then return null. doMethodInvoke casts the coerced array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$883 extends GeneratedMetaMethod {

    public dgm$883(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        try {
            IOGroovyMethods.write((java.io.Writer) object, (io.velradex.dependencies.groovy.lang.Writable) args[0]);
            // Any result of the write call is not passed on, so callers of the meta method always
            // get null.
            return null;
        }
        catch(Throwable e)
        	{throw sneakyThrow(e);}
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        try {
            Object[] array = coerceArgumentsToClasses(args);
            IOGroovyMethods.write((java.io.Writer) object, (io.velradex.dependencies.groovy.lang.Writable) array[0]);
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
