/*
 * Exposes the receiver-only DefaultGroovyMethods.find(Object) as a meta method and returns its
 * result unchanged, with no boxing step.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Meta method dispatching to DefaultGroovyMethods.find(Object).
 */
public class dgm$189 extends GeneratedMetaMethod {

    public dgm$189(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Arguments are ignored; only the receiver reaches find.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.find(object);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // The coercion result is discarded because find takes no arguments.
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.find(object);
    }
}
