/*
 * Exposes DefaultGroovyMethods.dropWhile for a SortedSet receiver and a Closure predicate. The
 * SortedSet cast picks that overload instead of the Iterable one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$156 extends GeneratedMetaMethod {

    public dgm$156(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casts the receiver to SortedSet and args[0] to Closure directly, so both must already have
     * those types.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile((java.util.SortedSet) object, (Closure) args[0]);

    }

    /**
     * Converts the arguments to the declared classes, then makes the same SortedSet call with the
     * coerced Closure.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile((java.util.SortedSet) object, (Closure) arguments[0]);
    }
}
