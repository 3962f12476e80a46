/*
 * Binds DefaultGroovyMethods.each to a SortedSet receiver with one Closure argument, and both
 * entry points return its result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$165 extends GeneratedMetaMethod {

    public dgm$165(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The SortedSet cast pins the most specific overload of each. A Set that is not a SortedSet
     * throws ClassCastException here.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.each(
            (SortedSet) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // The arguments are coerced first, and then the first element of the coerced array is cast
        // to Closure.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
            (SortedSet) object,
            (Closure) argumentArray[0]
        );
    }
}
