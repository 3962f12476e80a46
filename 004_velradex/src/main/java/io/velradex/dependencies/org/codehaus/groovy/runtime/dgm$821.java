/*
 * Exposes IOGroovyMethods.eachLine for an InputStream receiver with a String and a Closure
 * argument. Both entry points cast in that order and return the helper's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$821 extends GeneratedMetaMethod {
    public dgm$821(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // The argument order is fixed: args[0] must be a String and args[1] the Closure.
            // Supplying them swapped fails the casts with ClassCastException.
            return IOGroovyMethods.eachLine((InputStream)object, (String) args[0], (Closure) args[1]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // This path alone coerces the arguments before casting them.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.eachLine((InputStream)object, (String) argumentArray[0], (Closure) argumentArray[1]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Rethrows any Throwable, checked or not, exactly as caught.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
