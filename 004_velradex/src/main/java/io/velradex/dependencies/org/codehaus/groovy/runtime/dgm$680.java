/*
 * Exposes toSorted on Object[] receivers as a meta method; invoke and doMethodInvoke both cast the
 * receiver and return DefaultGroovyMethods.toSorted of it, with no comparator argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class provides a runtime meta method implementation. It should not be used directly.
 */
public class dgm$680 extends GeneratedMetaMethod {

    public dgm$680(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toSorted((Object[]) object);
    }

    /**
     * Coercion runs first, but the result is built from the receiver alone; a primitive array
     * receiver fails the Object[] cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((Object[]) object);
    }
}
