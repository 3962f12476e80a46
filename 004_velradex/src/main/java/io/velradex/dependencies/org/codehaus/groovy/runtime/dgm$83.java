/*
 * Binds DefaultGroovyMethods.collectMany for an Iterable receiver with a Collection and a Closure
 * argument. Both entry points return the helper's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$83 extends GeneratedMetaMethod {
    public dgm$83(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        // args[0] must be the Collection and args[1] the Closure. With no try block, any exception
        // propagates as thrown.
        return DefaultGroovyMethods.collectMany((Iterable)object, (Collection) args[0], (Closure) args[1]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        // The arguments are coerced before the two casts; invoke casts args exactly as supplied.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectMany((Iterable)object, (Collection) argumentArray[0], (Closure) argumentArray[1]);
    }
}
