/*
 * Binds IOGroovyMethods.filterLine for a Reader receiver and one Closure argument. Both entry
 * points return the helper's result directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

public class dgm$826 extends GeneratedMetaMethod {
    public dgm$826(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        // No exception handling wraps this call, so ClassCastException or anything filterLine
        // throws reaches the caller as is.
        return IOGroovyMethods.filterLine((Reader)object, (Closure) args[0]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        // Only doMethodInvoke coerces the arguments before the cast.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return IOGroovyMethods.filterLine((Reader)object, (Closure) argumentArray[0]);
    }
}
