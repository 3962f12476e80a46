/*
 * Adapts DefaultGroovyMethods.findAll(List, Closure): the receiver is cast to List and args[0] to
 * Closure, and the result of findAll is returned without boxing.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

/**
 * Meta method dispatching to DefaultGroovyMethods.findAll(List, Closure).
 */
public class dgm$202 extends GeneratedMetaMethod {

    public dgm$202(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * This is the raw path; an empty args array throws ArrayIndexOutOfBoundsException before
     * findAll is reached.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.findAll((List)object,(Closure) args[0]);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // The Closure comes from the coerced array.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.findAll((List)object,(Closure) argumentArray[0]);
    }
}
