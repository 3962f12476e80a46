/*
 * Exposes DefaultGroovyMethods.each for a receiver of any type and a Closure, and passes the value
 * that each returns back to the caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$159 extends GeneratedMetaMethod {

    public dgm$159(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver needs no cast because this overload of each takes Object; only args[0] is cast
     * to Closure.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.each(object, (Closure) args[0]);

    }

    /**
     * Coercion runs on the arguments before the Closure is taken from the converted array.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(object, (Closure) arguments[0]);
    }
}
