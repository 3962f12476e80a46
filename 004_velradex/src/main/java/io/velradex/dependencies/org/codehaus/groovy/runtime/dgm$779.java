/*
 * Lets the meta-method machinery call DateGroovyMethods.format on a Date receiver with a String
 * and a TimeZone, and returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;
import java.util.TimeZone;

public class dgm$779 extends GeneratedMetaMethod {
    public dgm$779(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The argument order is fixed: the String at index 0 and the TimeZone at index 1. Swapping
     * them throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DateGroovyMethods.format((Date) object, (String) args[0], (TimeZone) args[1]);
        }

    /**
     * Adapts both arguments to the declared parameter types before the casts.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.format((Date) object, (String) argumentArray[0], (TimeZone) argumentArray[1]);
    }
}
