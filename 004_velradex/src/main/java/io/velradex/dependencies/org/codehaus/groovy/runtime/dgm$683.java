/*
 * Exposes toSorted for Iterator receivers as a meta method; both entry points cast the receiver to
 * Iterator and return DefaultGroovyMethods.toSorted of it, passing no arguments on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

/**
 * This class provides a runtime meta method implementation. It should not be used directly.
 */
public class dgm$683 extends GeneratedMetaMethod {

    public dgm$683(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toSorted((Iterator) object);
    }

    /**
     * Coercion runs first, but only the receiver is used; an Iterable that is not itself an
     * Iterator fails the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((Iterator) object);
    }
}
