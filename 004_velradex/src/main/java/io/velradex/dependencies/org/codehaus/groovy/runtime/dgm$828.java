/*
 * Exposes IOGroovyMethods.filterLine writing from an InputStream to a Writer under a Closure. The
 * helper returns nothing, so both invoke and doMethodInvoke return null once it finishes.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;
import java.io.Writer;

public class dgm$828 extends GeneratedMetaMethod {
    public dgm$828(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // args[0] must be the Writer and args[1] the Closure. A wrong order fails the casts
            // before any reading starts.
            IOGroovyMethods.filterLine((InputStream)object, (Writer) args[0], (Closure) args[1]);
            // null satisfies the Object return type, because this overload yields no value.
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // The arguments are coerced before the casts on this path only.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            IOGroovyMethods.filterLine((InputStream)object, (Writer) argumentArray[0], (Closure) argumentArray[1]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Rethrows checked exceptions from the stream or writer without declaring or wrapping them.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
