/*
 * Exposes IOGroovyMethods.eachLine over an InputStream as a meta-method. The receiver is cast to
 * InputStream and the single argument to Closure, and whatever eachLine returns is passed back
 * unchanged from both invoke and doMethodInvoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$818 extends GeneratedMetaMethod {
    public dgm$818(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // A receiver that is not an InputStream, or an argument that is not a Closure, fails
            // here with ClassCastException, which the catch rethrows as is.
            return IOGroovyMethods.eachLine((InputStream)object, (Closure) args[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // Coercion happens on this path only, before the cast.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.eachLine((InputStream)object, (Closure) argumentArray[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Rethrows any Throwable, checked ones included, without wrapping, because the cast to the
     * inferred T is not checked at run time.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
