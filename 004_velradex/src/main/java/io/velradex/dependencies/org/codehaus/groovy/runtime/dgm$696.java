/*
 * Exposes toSpreadMap for List receivers as a meta method; both entry points cast the receiver to
 * List and return DefaultGroovyMethods.toSpreadMap of it, passing no arguments on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

/**
 * This class provides a runtime meta method implementation. It should not be used directly.
 */
public class dgm$696 extends GeneratedMetaMethod {

    public dgm$696(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toSpreadMap((List) object);
    }

    /**
     * Coercion runs first, yet only the receiver is used; an Iterable that is not a List, such as
     * a Set, fails the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSpreadMap((List) object);
    }
}
