/*
 * Adapts three-parameter inject on an Object[] receiver, taking a first argument of any type and a
 * Closure, to DefaultGroovyMethods.inject.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$336 extends GeneratedMetaMethod{
    public dgm$336(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args[0] is passed as Object without a cast, while args[1] must be a Closure, and an args
     * array shorter than two throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.inject((java.lang.Object[]) object, args[0], (io.velradex.dependencies.groovy.lang.Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.inject((java.lang.Object[]) object, arguments[0], (io.velradex.dependencies.groovy.lang.Closure) arguments[1]);
    }
}
