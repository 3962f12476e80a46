/*
 * Exposes DefaultGroovyMethods.collectEntries for an object array with a Map argument. Both entry
 * points cast the receiver to Object[] and the first argument to Map.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$72 extends GeneratedMetaMethod {
    public dgm$72(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Passes args[0] uncoerced, so it must already be a Map. An empty args array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.collectEntries((Object[])object, (Map)args[0]);
    }

    /**
     * Coerces the arguments toward the declared parameter classes first. A primitive-array
     * receiver such as int[] still fails the Object[] cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectEntries((Object[])object, (Map)argumentArray[0]);
    }
}
