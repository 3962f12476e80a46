/*
 * Exposes toSorted for Iterable receivers as a meta method; both entry points cast the receiver to
 * Iterable and return DefaultGroovyMethods.toSorted of it, passing no arguments on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class provides a runtime meta method implementation. It should not be used directly.
 */
public class dgm$686 extends GeneratedMetaMethod {

    public dgm$686(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toSorted((Iterable) object);
    }

    /**
     * Coercion runs first, but only the receiver is used; a bare Iterator is not an Iterable and
     * fails the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((Iterable) object);
    }
}
