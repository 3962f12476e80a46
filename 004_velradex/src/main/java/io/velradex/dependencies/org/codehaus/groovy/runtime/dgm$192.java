/*
 * Adapts DefaultGroovyMethods.find(Object, Closure) for receivers of any type, forwarding the
 * receiver uncast and the first argument as a Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Meta method dispatching to DefaultGroovyMethods.find(Object, Closure).
 */
public class dgm$192 extends GeneratedMetaMethod {

    public dgm$192(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * No coercion happens here, so a non-Closure args[0] throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.find(object,(Closure) args[0]);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // Coerces before casting, so the Closure is read from the converted array.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.find(object,(Closure)argumentArray[0]);
    }
}
