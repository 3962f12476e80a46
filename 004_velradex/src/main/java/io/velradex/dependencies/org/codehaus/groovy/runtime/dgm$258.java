/*
 * Slices a float array by an IntRange: the receiver is cast to float[], the first argument to
 * IntRange, and DefaultGroovyMethods.getAt returns the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;

public class dgm$258 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$258(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A double[] receiver does not convert to float[] and fails this cast with
        // ClassCastException.
        return DefaultGroovyMethods.getAt((float[]) object, (IntRange) args[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The inherited coercion runs first; the cast and call then match invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((float[]) object, (IntRange) argumentArray[0]);
    }
}
