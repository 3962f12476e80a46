/*
 * Exposes DefaultGroovyMethods.dropWhile for a Map receiver and a Closure predicate, and passes
 * its result back to the caller unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$155 extends GeneratedMetaMethod {

    public dgm$155(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The Map cast selects the Map overload of dropWhile; args[0] is used as a Closure with no
     * conversion.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile((java.util.Map) object, (Closure) args[0]);

    }

    /**
     * The arguments are coerced before casting; only the arguments are coerced, and the receiver
     * is cast as in invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile((java.util.Map) object, (Closure) arguments[0]);
    }
}
