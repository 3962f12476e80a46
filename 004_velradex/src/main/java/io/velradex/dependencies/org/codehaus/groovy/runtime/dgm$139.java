/*
 * Exposes the downto overload that takes a primitive long receiver, with a Number bound and a
 * Closure. Both call paths return null because that call produces no value.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$139 extends GeneratedMetaMethod {

    public dgm$139(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * longUnbox turns the boxed receiver into a primitive long, and that type picks the long
     * overload of downto.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.downto(DefaultTypeTransformation.longUnbox(object), (Number) args[0], (Closure) args[1]);
        return null;
    }

    /**
     * Only the arguments go through coercion; the receiver is still converted by longUnbox alone.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.downto(DefaultTypeTransformation.longUnbox(object), (Number) arguments[0], (Closure) arguments[1]);
        return null;
    }
}
