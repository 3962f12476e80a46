/*
 * Exposes toSpreadMap for Map receivers as a meta method; both entry points cast the receiver to
 * Map and return DefaultGroovyMethods.toSpreadMap of it, passing no arguments on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

/**
 * This class provides a runtime meta method implementation. It should not be used directly.
 */
public class dgm$697 extends GeneratedMetaMethod {

    public dgm$697(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toSpreadMap((Map) object);
    }

    /**
     * Coercion runs first, yet only the receiver is used; a List receiver is not a Map and fails
     * the cast with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSpreadMap((Map) object);
    }
}
