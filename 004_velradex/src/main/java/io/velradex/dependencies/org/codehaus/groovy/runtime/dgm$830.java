/*
 * Exposes the four-parameter IOGroovyMethods.filterLine: an InputStream receiver plus a Writer, a
 * String and a Closure. It returns nothing, so both entry points report null after the helper
 * finishes.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;
import java.io.Writer;

public class dgm$830 extends GeneratedMetaMethod {
    public dgm$830(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // The positions are fixed: args[0] is the Writer, args[1] the String, args[2] the
            // Closure. Any other order raises ClassCastException before the stream is touched.
            IOGroovyMethods.filterLine((InputStream)object, (Writer) args[0], (String) args[1], (Closure) args[2]);
            // null fills the Object return type, since the helper produces no value.
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // Only this path coerces the arguments before the casts.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            IOGroovyMethods.filterLine((InputStream)object, (Writer) argumentArray[0], (String) argumentArray[1], (Closure) argumentArray[2]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Rethrows checked exceptions unwrapped via the unchecked cast to T.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
