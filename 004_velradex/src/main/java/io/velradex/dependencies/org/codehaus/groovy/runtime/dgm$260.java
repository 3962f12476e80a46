/*
 * Slices a float array by any Range: the receiver is cast to float[] and the first argument to the
 * Range interface before DefaultGroovyMethods.getAt runs.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;

public class dgm$260 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$260(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Any Range implementation passes the interface cast; a missing first argument throws
        // ArrayIndexOutOfBoundsException.
        return DefaultGroovyMethods.getAt((float[]) object, (Range) args[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Same cast and call as invoke, after the arguments are coerced.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((float[]) object, (Range) argumentArray[0]);
    }
}
