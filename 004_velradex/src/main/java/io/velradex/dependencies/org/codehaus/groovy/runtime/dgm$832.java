/*
 * Exposes IOGroovyMethods.getText for a BufferedReader receiver. It takes no arguments and returns
 * whatever the helper produces, from both entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.BufferedReader;

public class dgm$832 extends GeneratedMetaMethod {
    public dgm$832(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // The receiver must be a BufferedReader; a plain Reader fails this cast with
            // ClassCastException, which the catch rethrows.
            return IOGroovyMethods.getText((BufferedReader)object);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // Coercion runs although getText takes no arguments.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.getText((BufferedReader)object);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Rethrows any Throwable, checked ones included, without wrapping it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
