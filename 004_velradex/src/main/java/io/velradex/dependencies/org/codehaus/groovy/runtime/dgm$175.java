/*
 * Passes a Map receiver and a Closure to DefaultGroovyMethods.eachWithIndex and returns that
 * call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$175 extends GeneratedMetaMethod {

    public dgm$175(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Map extends neither Iterable nor Collection, so the Map overload needs this explicit cast.
     * Other receivers throw ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.eachWithIndex(
            (Map) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Coerces the arguments, then forwards with the same casts as invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.eachWithIndex(
            (Map) object,
            (Closure) argumentArray[0]
        );
    }
}
