/*
 * Adapts DefaultGroovyMethods.findAll(Set, Closure): the receiver is cast to Set and the first
 * argument to Closure, and the result of findAll is returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

/**
 * Meta method dispatching to DefaultGroovyMethods.findAll(Set, Closure).
 */
public class dgm$205 extends GeneratedMetaMethod {

    public dgm$205(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * There is no coercion on this path, so args[0] must already be a Closure.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.findAll((Set)object,(Closure) args[0]);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // The coerced array replaces the caller's array before the Closure is read.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.findAll((Set)object,(Closure) argumentArray[0]);
    }
}
