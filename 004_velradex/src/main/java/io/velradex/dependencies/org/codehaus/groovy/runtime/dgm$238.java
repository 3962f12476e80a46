/*
 * Binds a two-argument get on a Map: the receiver is cast to Map and the first two arguments are
 * passed, in order, to DefaultGroovyMethods.get.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;

import java.util.Map;

public class dgm$238 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$238(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Needs at least two arguments; with fewer, reading args[1] throws
        // ArrayIndexOutOfBoundsException before get runs.
        return DefaultGroovyMethods.get((Map) object, args[0], args[1]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array replaces the original, so get sees the converted values at indexes 0
        // and 1.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.get((Map) object, argumentArray[0], argumentArray[1]);
    }
}
