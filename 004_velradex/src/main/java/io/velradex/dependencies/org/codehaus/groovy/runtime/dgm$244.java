/*
 * Subscripts a Map by key: the receiver is cast to Map and the first argument goes uncast to
 * DefaultGroovyMethods.getAt, so any object, null included, can be passed as the key.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;

import java.util.Map;

public class dgm$244 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$244(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((Map) object, args[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The key used is the coerced first element, which need not be the object the caller
        // supplied.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((Map) object, argumentArray[0]);
    }
}
