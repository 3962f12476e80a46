/*
 * Adapts inject on an Object[] receiver with one Closure argument to the two-parameter
 * DefaultGroovyMethods.inject.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$333 extends GeneratedMetaMethod{
    public dgm$333(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver is cast to Object[] and args[0] to Closure, and an array of primitives is not
     * an Object[], so it throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.inject((java.lang.Object[]) object, (io.velradex.dependencies.groovy.lang.Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.inject((java.lang.Object[]) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}
