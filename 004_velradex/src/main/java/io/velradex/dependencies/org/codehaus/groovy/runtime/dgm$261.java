/*
 * Wraps DefaultGroovyMethods.getAt for a float[] receiver indexed by a Collection as a
 * GeneratedMetaMethod. The constructor forwards its metadata unchanged, and both entry points cast
 * the receiver and the first argument, then delegate.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$261 extends GeneratedMetaMethod {
    public dgm$261(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((float[]) object, (java.util.Collection) args[0]);
    }

    /**
     * Unlike invoke, this path runs the arguments through the inherited coerceArgumentsToClasses
     * before the Collection cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((float[]) object, (java.util.Collection) argumentArray[0]);
    }

}
