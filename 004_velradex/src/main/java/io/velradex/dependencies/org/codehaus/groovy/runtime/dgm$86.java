/*
 * Connects DefaultGroovyMethods.collectMany for an Iterable receiver with a single Closure
 * argument. No try block is used, so any exception from the casts or from collectMany reaches the
 * caller directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$86 extends GeneratedMetaMethod {
    public dgm$86(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
            // A receiver that is not an Iterable, or a slot 0 that is not a Closure, throws
            // ClassCastException here.
            return DefaultGroovyMethods.collectMany((Iterable) object, (Closure) args[0]);
    }

    /**
     * Final; the argument array is replaced by coerceArgumentsToClasses before slot 0 is cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return DefaultGroovyMethods.collectMany((Iterable) object, (Closure) argumentArray[0]);
    }

}
