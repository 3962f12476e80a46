/*
 * Routes inject on a receiver typed as Object, with an untyped first argument and a Closure
 * second, to DefaultGroovyMethods.inject.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$337 extends GeneratedMetaMethod{
    public dgm$337(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.inject((java.lang.Object) object, args[0], (io.velradex.dependencies.groovy.lang.Closure) args[1]);
    }

    /**
     * After coercion, element 0 is forwarded unchanged and element 1 is cast to Closure, while the
     * Object cast on the receiver fixes which inject overload is compiled in.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.inject((java.lang.Object) object, arguments[0], (io.velradex.dependencies.groovy.lang.Closure) arguments[1]);
    }
}
