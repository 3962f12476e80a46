/*
 * Lets the meta-method machinery call DateGroovyMethods.copyWith on a Date receiver with one Map
 * argument, and returns that call's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;
import java.util.Map;

public class dgm$774 extends GeneratedMetaMethod {
    public dgm$774(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casts without conversion, so a receiver that is not a Date, or a first argument that is not
     * a Map, throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DateGroovyMethods.copyWith((Date) object, (Map) args[0]);
        }

    /**
     * Adapts the argument array to the declared parameter types before casting.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.copyWith((Date) object, (Map) argumentArray[0]);
    }
}
