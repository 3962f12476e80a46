/*
 * Exposes DefaultGroovyMethods.dropWhile for an Object array receiver and a Closure predicate, and
 * passes its result back to the caller unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$151 extends GeneratedMetaMethod {

    public dgm$151(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args[0] is cast straight to Closure; anything else fails with a ClassCastException because
     * nothing is converted here.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile((Object[]) object, (Closure) args[0]);

    }

    /**
     * Coerces the arguments to the declared classes before casting the first one to Closure.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile((Object[]) object, (Closure) arguments[0]);
    }
}
