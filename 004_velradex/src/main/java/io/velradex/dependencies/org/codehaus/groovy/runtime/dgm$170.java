/*
 * Forwards an Iterable receiver and a Closure to DefaultGroovyMethods.eachWithIndex, and both
 * entry points return its result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$170 extends GeneratedMetaMethod {

    public dgm$170(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The Iterable cast binds the Iterable overload. The narrower Collection, List and Set
     * overloads are not chosen here, even for receivers of those types.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.eachWithIndex(
            (Iterable) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // The arguments pass through coerceArgumentsToClasses before the Closure is read from
        // index 0.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.eachWithIndex(
            (Iterable) object,
            (Closure) argumentArray[0]
        );
    }
}
