/*
 * Exposes DefaultGroovyMethods.toString for AbstractMap receivers. Casting the receiver makes Java
 * bind the AbstractMap overload instead of the Object one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.AbstractMap;

public class dgm$709 extends GeneratedMetaMethod {
    public dgm$709(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((AbstractMap)object);
    }

    /**
     * Coerces arguments, then delegates like invoke. A Map implementation that does not extend
     * AbstractMap throws ClassCastException here.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((AbstractMap)object);
    }
}
