/*
 * Exposes toString for float[] receivers as a meta method; both entry points cast the receiver to
 * float[] and return DefaultGroovyMethods.toString of it, passing no arguments on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class provides a runtime meta method implementation. It should not be used directly.
 */
public class dgm$701 extends GeneratedMetaMethod {

    public dgm$701(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((float[]) object);
    }

    /**
     * Coercion runs first, yet only the receiver is used; only a primitive float[] passes the
     * cast, so a Float[] throws ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((float[]) object);
    }
}
