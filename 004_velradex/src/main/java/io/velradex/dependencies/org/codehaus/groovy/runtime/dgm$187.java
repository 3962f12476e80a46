/*
 * Adapts DefaultGroovyMethods.every(Iterator, Closure): the receiver is cast to Iterator, the
 * first argument to Closure, and the boolean result is boxed to Boolean.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Iterator;

/**
 * Meta method dispatching to DefaultGroovyMethods.every(Iterator, Closure), boxing the result.
 */
public class dgm$187 extends GeneratedMetaMethod {

    public dgm$187(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * There is no coercion here, so the caller must already pass a Closure at args[0].
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every((Iterator)object,(Closure) args[0]));
    }
    
    /**
     * Coerces the arguments to the parameter classes first, then reads the Closure from the
     * returned array.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every((Iterator)object,(Closure) argumentArray[0]));
    }
}
