/*
 * Lets the meta-method machinery call DateGroovyMethods.copyWith on a Calendar receiver with one
 * Map argument, and returns that call's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Calendar;
import java.util.Map;

public class dgm$773 extends GeneratedMetaMethod {
    public dgm$773(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casts without conversion, so a receiver that is not a Calendar, or a first argument that is
     * not a Map, throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DateGroovyMethods.copyWith((Calendar) object, (Map) args[0]);
        }

    /**
     * Adapts the argument array to the declared parameter types first, so the casts below see
     * converted values.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.copyWith((Calendar) object, (Map) argumentArray[0]);
    }
}
