/*
 * Wraps DefaultGroovyMethods.getAt for a ListWithDefault receiver indexed by a Collection as a
 * GeneratedMetaMethod. The constructor forwards its metadata unchanged, and both entry points cast
 * the receiver to ListWithDefault and the first argument to Collection.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$285 extends GeneratedMetaMethod {
    public dgm$285(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((io.velradex.dependencies.groovy.lang.ListWithDefault) object, (java.util.Collection) args[0]);
    }

    /**
     * Only this path coerces the arguments through coerceArgumentsToClasses before the Collection
     * cast, so invoke callers must already pass a Collection.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((io.velradex.dependencies.groovy.lang.ListWithDefault) object, (java.util.Collection) argumentArray[0]);
    }

}
