/*
 * Exposes the receiver-only DefaultGroovyMethods.findAll(Object) as a meta method for receivers of
 * any type and returns its result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Meta method dispatching to DefaultGroovyMethods.findAll(Object).
 */
public class dgm$196 extends GeneratedMetaMethod {

    public dgm$196(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver is passed uncast, and args is never read.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.findAll(object);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // Coercion runs, but its result is unused because no argument is forwarded.
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.findAll(object);
    }
}
