/*
 * Passes a Set receiver and a Closure to DefaultGroovyMethods.eachWithIndex, and both entry points
 * return its result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$176 extends GeneratedMetaMethod {

    public dgm$176(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The Set cast chooses the Set overload. A List or any other receiver that is not a Set throws
     * ClassCastException at the cast.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.eachWithIndex(
            (Set) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // argumentArray is reassigned to the coerced arguments before the Closure at index 0 is
        // cast.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.eachWithIndex(
            (Set) object,
            (Closure) argumentArray[0]
        );
    }
}
