/*
 * Binds DefaultGroovyMethods.collectMany for a Map receiver and one Closure argument. Both entry
 * points return the helper's result directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$82 extends GeneratedMetaMethod {
    public dgm$82(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        // There is no try block, so anything collectMany or the casts throw propagates as is.
        return DefaultGroovyMethods.collectMany((Map)object, (Closure) args[0]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        // The arguments are coerced before the Closure cast; invoke skips this step.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectMany((Map)object, (Closure) argumentArray[0]);
    }
}
