/*
 * Wraps DefaultGroovyMethods.each for an Iterator receiver and a Closure argument as a
 * meta-method, and both entry points return the result of each unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$161 extends GeneratedMetaMethod {

    public dgm$161(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The Iterator cast selects the Iterator overload at compile time. If arguments[0] is missing,
     * ArrayIndexOutOfBoundsException is thrown before any call.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.each(
            (Iterator) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Coercion runs before the cast, so the closure is read from the array that
        // coerceArgumentsToClasses returns.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
            (Iterator) object,
            (Closure) argumentArray[0]
        );
    }
}
