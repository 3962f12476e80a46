/*
 * Adapts DefaultGroovyMethods.find(Map, Closure): the receiver is cast to Map and args[0] to
 * Closure, and whatever find returns is passed back unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

/**
 * Meta method dispatching to DefaultGroovyMethods.find(Map, Closure).
 */
public class dgm$194 extends GeneratedMetaMethod {

    public dgm$194(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The Map cast is evaluated before the Closure cast, so a wrong receiver fails first.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.find((Map)object,(Closure) args[0]);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // Arguments are coerced before the Closure cast.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.find((Map)object,(Closure)argumentArray[0]);
    }
}
