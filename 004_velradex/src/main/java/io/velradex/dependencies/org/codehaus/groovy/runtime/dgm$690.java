/*
 * Exposes toSorted for SortedMap receivers as a meta method; both entry points cast the receiver
 * to SortedMap and return DefaultGroovyMethods.toSorted of it, passing no arguments on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedMap;

/**
 * This class provides a runtime meta method implementation. It should not be used directly.
 */
public class dgm$690 extends GeneratedMetaMethod {

    public dgm$690(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toSorted((SortedMap) object);
    }

    /**
     * Coercion runs first, but only the receiver is used; a Map that does not implement SortedMap,
     * such as a HashMap, fails this cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((SortedMap) object);
    }
}
