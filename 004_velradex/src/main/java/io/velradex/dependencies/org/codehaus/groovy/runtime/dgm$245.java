/*
 * Selects a span of a BitSet by an IntRange: the receiver is cast to BitSet, the first argument to
 * IntRange, and DefaultGroovyMethods.getAt supplies the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;

import java.util.BitSet;

public class dgm$245 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$245(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The argument must be an IntRange or a subtype; any other value, including another Range
        // class, throws ClassCastException before getAt runs.
        return DefaultGroovyMethods.getAt((BitSet) object, (IntRange) args[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Same cast and call as invoke, applied to the coerced argument array.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((BitSet) object, (IntRange) argumentArray[0]);
    }
}
