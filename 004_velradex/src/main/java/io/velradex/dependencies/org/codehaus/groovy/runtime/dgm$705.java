/*
 * Exposes DefaultGroovyMethods.toString for short arrays as a runtime meta method. Both entry
 * points cast the receiver to short[] and read no call arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$705 extends GeneratedMetaMethod {
    public dgm$705(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((short[])object);
    }

    /**
     * Coerces the argument array first, then makes the same call as invoke. A receiver that is not
     * a short[] throws ClassCastException at the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((short[])object);
    }
}
