/*
 * Exposes toSorted for SortedSet receivers as a meta method; both entry points cast the receiver
 * to SortedSet and return DefaultGroovyMethods.toSorted of it, passing no arguments on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

/**
 * This class provides a runtime meta method implementation. It should not be used directly.
 */
public class dgm$693 extends GeneratedMetaMethod {

    public dgm$693(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toSorted((SortedSet) object);
    }

    /**
     * Coercion runs first, but only the receiver is used; a Set that does not implement SortedSet,
     * such as a HashSet, fails this cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((SortedSet) object);
    }
}
