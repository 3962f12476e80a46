/*
 * Exposes IOGroovyMethods.getText for an InputStream receiver. It takes no arguments, and both
 * entry points return the helper's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$833 extends GeneratedMetaMethod {
    public dgm$833(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // Only the receiver is used; args is ignored, and a non-InputStream receiver fails
            // with ClassCastException.
            return IOGroovyMethods.getText((InputStream)object);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // The coerced array is assigned but not read by the call that follows.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.getText((InputStream)object);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * T is inferred as RuntimeException, so checked exceptions from reading pass through
     * undeclared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
