/*
 * Exposes DefaultGroovyMethods.dropWhile for an Iterable receiver and a Closure predicate, and
 * passes its result back to the caller unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$152 extends GeneratedMetaMethod {

    public dgm$152(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The Iterable cast chooses that overload of dropWhile; args[0] must already be a Closure.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile((Iterable) object, (Closure) args[0]);

    }

    /**
     * The arguments pass through coerceArgumentsToClasses first, and the Closure is taken from the
     * coerced array.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile((Iterable) object, (Closure) arguments[0]);
    }
}
