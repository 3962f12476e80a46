/*
 * Adapts DefaultGroovyMethods.findIndexValues(Object, Closure) for any receiver, forwarding it
 * uncast with args[0] as the Closure and returning the result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Meta method dispatching to DefaultGroovyMethods.findIndexValues(Object, Closure).
 */
public class dgm$208 extends GeneratedMetaMethod {

    /**
     * Hands the method name, declaring class, return type and parameter types to the superclass.
     */
    public dgm$208(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * On this uncoerced path, a non-Closure args[0] throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.findIndexValues(object,(Closure) args[0]);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // Arguments are coerced to the parameter classes before the cast.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.findIndexValues(object,(Closure)argumentArray[0]);
    }
}
