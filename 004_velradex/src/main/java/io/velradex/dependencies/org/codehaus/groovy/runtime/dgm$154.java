/*
 * Exposes DefaultGroovyMethods.dropWhile for a List receiver and a Closure predicate. The List
 * cast picks that overload, which is more specific than the Iterable one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$154 extends GeneratedMetaMethod {

    public dgm$154(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Assumes args[0] is already a Closure; a mismatch ends in a ClassCastException because no
     * coercion runs here.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile((java.util.List) object, (Closure) args[0]);

    }

    /**
     * Coercion to the declared parameter classes runs first, then the first coerced argument is
     * cast to Closure.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile((java.util.List) object, (Closure) arguments[0]);
    }
}
