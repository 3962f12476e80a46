/*
 * Wraps DefaultGroovyMethods.getAt for a boolean[] receiver indexed by a Collection as a
 * GeneratedMetaMethod. The constructor forwards its metadata, and both entry points cast the
 * receiver and the first argument, then delegate.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$282 extends GeneratedMetaMethod {
    public dgm$282(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((boolean[]) object, (java.util.Collection) args[0]);
    }

    /**
     * This entry point adds argument coercion through the inherited helper before the Collection
     * cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((boolean[]) object, (java.util.Collection) argumentArray[0]);
    }

}
