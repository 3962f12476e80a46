/*
 * Routes identity on any receiver, taking one Closure, to DefaultGroovyMethods.identity, and the
 * receiver goes through as Object while the first argument is cast to Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$322 extends GeneratedMetaMethod{
    public dgm$322(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.identity(object, (io.velradex.dependencies.groovy.lang.Closure) args[0]);
    }

    /**
     * The coerced first argument is the one cast, so any conversion made by
     * coerceArgumentsToClasses happens before the Closure cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.identity(object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}
