/*
 * Exposes DefaultGroovyMethods.find(Collection) as a meta method, casting the receiver to
 * Collection and returning the result as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

/**
 * Meta method dispatching to DefaultGroovyMethods.find(Collection).
 */
public class dgm$190 extends GeneratedMetaMethod {

    public dgm$190(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * A receiver that is not a Collection throws ClassCastException here; args is never read.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.find((Collection)object);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // Coercion runs, but its array is unused because find reads no argument.
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.find((Collection)object);
    }
}
