/*
 * Lets the meta-method machinery call DateGroovyMethods.format on a Date receiver with one String
 * argument, and returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;

public class dgm$778 extends GeneratedMetaMethod {
    public dgm$778(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casts without conversion, so a first argument that is not a String throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DateGroovyMethods.format((Date) object, (String) args[0]);
        }

    /**
     * Adapts the argument to the declared parameter type first, so the String cast sees the
     * converted value.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.format((Date) object, (String) argumentArray[0]);
    }
}
