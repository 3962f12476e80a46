/*
 * Exposes DefaultGroovyMethods.each for an Iterable receiver and a Closure, and passes the value
 * that each returns back to the caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$158 extends GeneratedMetaMethod {

    public dgm$158(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The Iterable cast selects that overload of each; args[0] must already be a Closure.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.each((Iterable) object, (Closure) args[0]);

    }

    /**
     * Coerces the arguments to the declared classes first, then casts the first one to Closure for
     * the same call.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each((Iterable) object, (Closure) arguments[0]);
    }
}
