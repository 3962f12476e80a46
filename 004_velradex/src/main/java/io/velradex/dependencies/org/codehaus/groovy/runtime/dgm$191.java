/*
 * Adapts DefaultGroovyMethods.find(Object[], Closure): the receiver must be an object array and
 * args[0] a Closure, and the element that find returns is passed back without boxing.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Meta method dispatching to DefaultGroovyMethods.find(Object[], Closure).
 */
public class dgm$191 extends GeneratedMetaMethod {

    public dgm$191(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * A primitive array such as int[] is not an Object[], so it fails this cast.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.find((Object[])object,(Closure)args[0]);
    }    
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // The Closure is taken from the coerced array.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.find((Object[])object,(Closure)argumentArray[0]);
    }
}
