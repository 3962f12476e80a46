/*
 * Passes a SortedSet receiver and a Closure to DefaultGroovyMethods.eachWithIndex, and both entry
 * points return its result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$177 extends GeneratedMetaMethod {

    public dgm$177(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Casting to SortedSet selects the most specific overload. A Set that is not a SortedSet fails
     * this cast with ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.eachWithIndex(
            (SortedSet) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Coercion through coerceArgumentsToClasses comes first, and the rest matches invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.eachWithIndex(
            (SortedSet) object,
            (Closure) argumentArray[0]
        );
    }
}
