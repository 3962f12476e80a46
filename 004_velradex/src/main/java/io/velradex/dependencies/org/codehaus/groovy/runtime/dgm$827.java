/*
 * Exposes IOGroovyMethods.filterLine on an InputStream with a String and a Closure. Both entry
 * points cast in that order and return the helper's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$827 extends GeneratedMetaMethod {
    public dgm$827(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // args[0] must be the String and args[1] the Closure. Unlike the single-argument form,
            // this call sits in a try block, so checked exceptions are rethrown through
            // sneakyThrow.
            return IOGroovyMethods.filterLine((InputStream)object, (String) args[0], (Closure) args[1]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // The coerced array replaces the parameter before the casts.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.filterLine((InputStream)object, (String) argumentArray[0], (Closure) argumentArray[1]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * T is inferred as RuntimeException, so the compiler accepts rethrowing checked exceptions
     * unwrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
