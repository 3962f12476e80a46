/*
 * Exposes IOGroovyMethods.filterLine from a Reader to a Writer with a Closure. The helper yields
 * no value, so both entry points return null after it completes.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;
import java.io.Writer;

public class dgm$829 extends GeneratedMetaMethod {
    public dgm$829(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // The Writer must come first in args and the Closure second. Casting happens before
            // the call, so a mismatch fails before any reading starts.
            IOGroovyMethods.filterLine((Reader)object, (Writer) args[0], (Closure) args[1]);
            // This overload has no value to return, so null is reported.
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // Coercion precedes the casts on this path only.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            IOGroovyMethods.filterLine((Reader)object, (Writer) argumentArray[0], (Closure) argumentArray[1]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Lets checked exceptions from the reader or writer reach the caller unwrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
