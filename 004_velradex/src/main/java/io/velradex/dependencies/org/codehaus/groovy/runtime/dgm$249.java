/*
 * Reads a byte array through a Collection argument: the receiver is cast to byte[], the first
 * argument to Collection, and DefaultGroovyMethods.getAt builds the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;

import java.util.Collection;

public class dgm$249 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$249(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Any Collection passes the cast; what its elements must hold is left entirely to getAt.
        return DefaultGroovyMethods.getAt((byte[]) object, (Collection) args[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Runs the inherited coercion first, then performs the same two casts and call as invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((byte[]) object, (Collection) argumentArray[0]);
    }
}
