/*
 * Forwards an Iterable receiver and a Closure to DefaultGroovyMethods.eachPermutation, and both
 * entry points return its result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$169 extends GeneratedMetaMethod {

    public dgm$169(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The receiver is cast to Iterable, and only the first argument is read and cast to Closure. A
     * missing first argument throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.eachPermutation(
            (Iterable) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Forwards the same way after coerceArgumentsToClasses, whose returned array is used for
        // the Closure cast.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.eachPermutation(
            (Iterable) object,
            (Closure) argumentArray[0]
        );
    }
}
