/*
 * Exposes the receiver-only DefaultGroovyMethods.findAll(Object[]) as a meta method, casting the
 * receiver to an object array and ignoring all arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Meta method dispatching to DefaultGroovyMethods.findAll(Object[]).
 */
public class dgm$195 extends GeneratedMetaMethod {

    public dgm$195(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * int[] and other primitive arrays fail this cast with ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.findAll((Object[])object);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // The coerced array is not kept because findAll reads no argument.
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.findAll((Object[])object);
    }
}
