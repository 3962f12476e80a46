/*
 * Wraps DefaultGroovyMethods.indexed for an Iterable receiver and no extra arguments as a
 * GeneratedMetaMethod.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$326 extends GeneratedMetaMethod{
    public dgm$326(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.indexed((java.lang.Iterable) object);
    }

    /**
     * coerceArgumentsToClasses is called but its return value is ignored, and only the receiver,
     * cast to Iterable, is passed on.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.indexed((java.lang.Iterable) object);
    }
}
