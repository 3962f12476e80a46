/*
 * Exposes DefaultGroovyMethods.dropWhile for an Iterator receiver and a Closure predicate. The
 * Iterator cast selects that overload over the Iterable and List ones.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$153 extends GeneratedMetaMethod {

    public dgm$153(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casts with no conversion, so the receiver must be an Iterator and args[0] a Closure.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile((java.util.Iterator) object, (Closure) args[0]);

    }

    /**
     * Coerces the arguments before the casts, then calls the same Iterator overload.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile((java.util.Iterator) object, (Closure) arguments[0]);
    }
}
