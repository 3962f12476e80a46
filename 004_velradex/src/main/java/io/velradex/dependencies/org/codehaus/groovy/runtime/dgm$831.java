/*
 * Exposes IOGroovyMethods.getBytes for an InputStream receiver. It takes no arguments and returns
 * the helper's result from both entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$831 extends GeneratedMetaMethod {
    public dgm$831(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // The args array is not read; only the receiver is cast and passed on.
            return IOGroovyMethods.getBytes((InputStream)object);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // Coercion runs here even though no argument is used afterwards.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.getBytes((InputStream)object);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Lets checked exceptions from reading the stream escape unwrapped, typed by the caller as
     * RuntimeException.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
