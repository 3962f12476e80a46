/*
 * Exposes DefaultGroovyMethods.collectEntries for an object-array receiver with one Closure
 * argument. Both entry points cast the receiver to Object[] and the first argument to Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$71 extends GeneratedMetaMethod {
    public dgm$71(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Uses args exactly as passed, so args[0] must already be a Closure. An empty args array
     * throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.collectEntries((Object[])object, (Closure)args[0]);
    }

    /**
     * Coerces the arguments toward the declared parameter classes before the cast. A primitive
     * array such as int[] is not an Object[] and fails the receiver cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectEntries((Object[])object, (Closure)argumentArray[0]);
    }
}
