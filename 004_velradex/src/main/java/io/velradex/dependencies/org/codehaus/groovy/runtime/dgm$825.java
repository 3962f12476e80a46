/*
 * Binds IOGroovyMethods.filterLine for an InputStream receiver and one Closure argument. Both
 * entry points return the helper's result as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$825 extends GeneratedMetaMethod {
    public dgm$825(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        // There is no try block here: exceptions from the cast or from filterLine propagate
        // unchanged.
        return IOGroovyMethods.filterLine((InputStream)object, (Closure) args[0]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        // The arguments are coerced first on this path; invoke casts args[0] directly.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return IOGroovyMethods.filterLine((InputStream)object, (Closure) argumentArray[0]);
    }
}
