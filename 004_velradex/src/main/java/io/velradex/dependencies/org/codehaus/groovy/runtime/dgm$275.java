/*
 * Wraps DefaultGroovyMethods.getAt for a short[] receiver indexed by an IntRange as a
 * GeneratedMetaMethod. The IntRange cast in both entry points makes Java choose that overload over
 * the Range variant handled elsewhere.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$275 extends GeneratedMetaMethod {
    public dgm$275(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((short[]) object, (io.velradex.dependencies.groovy.lang.IntRange) args[0]);
    }

    /**
     * The arguments are coerced first. A receiver that is not a short[] fails at the cast with
     * ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((short[]) object, (io.velradex.dependencies.groovy.lang.IntRange) argumentArray[0]);
    }

}
