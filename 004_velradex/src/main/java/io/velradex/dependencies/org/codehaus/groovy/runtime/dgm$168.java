/*
 * Calls DefaultGroovyMethods.eachCombination on an Iterable receiver with a Closure argument, and
 * both entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$168 extends GeneratedMetaMethod {

    public dgm$168(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Any Iterable receiver passes the cast, and the outcome of the call is not kept. An empty
     * arguments array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        DefaultGroovyMethods.eachCombination(
            (Iterable) object,
            (Closure) arguments[0]
        );
        // Returning null means callers get no value from this meta-method, whatever the input.
        return null;
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Coerces the arguments first, then casts and calls exactly as invoke does.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.eachCombination(
            (Iterable) object,
            (Closure) argumentArray[0]
        );
        return null;
    }
}
