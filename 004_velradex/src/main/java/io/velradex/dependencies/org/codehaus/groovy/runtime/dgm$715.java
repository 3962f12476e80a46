/*
 * Exposes DefaultGroovyMethods.toUnique for an Iterable receiver with a Comparator argument. The
 * receiver is cast to Iterable and the first argument to Comparator.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;

public class dgm$715 extends GeneratedMetaMethod {
    public dgm$715(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Uses args unchanged, so args[0] must already be a Comparator. A missing argument throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((Iterable)object, (Comparator)args[0]);
    }

    /**
     * Coerces the argument array toward the declared parameter classes, then makes the same
     * Iterable and Comparator call as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((Iterable)object, (Comparator)argumentArray[0]);
    }
}
