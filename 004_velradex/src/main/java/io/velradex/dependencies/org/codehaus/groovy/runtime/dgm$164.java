/*
 * Exposes DefaultGroovyMethods.each for a Set receiver and a Closure argument; both entry points
 * cast and return the result directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$164 extends GeneratedMetaMethod {

    public dgm$164(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The Set cast chooses the Set overload of each over the broader Collection one. A receiver
     * that is not a Set throws ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.each(
            (Set) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Makes the same call as invoke, preceded by coerceArgumentsToClasses, whose returned
        // array replaces argumentArray.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
            (Set) object,
            (Closure) argumentArray[0]
        );
    }
}
