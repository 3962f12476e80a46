/*
 * Wraps DefaultGroovyMethods.getAt for an int[] receiver indexed by an IntRange as a
 * GeneratedMetaMethod. Both entry points cast and delegate. The IntRange cast makes Java bind to
 * that overload rather than the Range one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$262 extends GeneratedMetaMethod {
    public dgm$262(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((int[]) object, (io.velradex.dependencies.groovy.lang.IntRange) args[0]);
    }

    /**
     * The arguments are coerced by the inherited helper first. invoke skips this, so its callers
     * must already pass an IntRange.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((int[]) object, (io.velradex.dependencies.groovy.lang.IntRange) argumentArray[0]);
    }

}
