/*
 * Lets the meta-method machinery call DefaultGroovyMethods.collectEntries on an object-array
 * receiver with a Map and a Closure, and returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$78 extends GeneratedMetaMethod {
    public dgm$78(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver must be an Object[] array, not a collection. The Map is read from index 0 and
     * the Closure from index 1. A wrong type at any position throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.collectEntries((Object[]) object, (Map) args[0], (Closure) args[1]);
        }

    /**
     * Adapts the arguments to the declared parameter types before casting them as invoke does.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectEntries((Object[]) object, (Map) argumentArray[0], (Closure) argumentArray[1]);
    }
}
