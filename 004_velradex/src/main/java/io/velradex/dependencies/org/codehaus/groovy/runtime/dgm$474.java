/*
 * Joins a map with a collection through the DefaultGroovyMethods.plus overload that takes a
 * Collection and returns a map. invoke passes the argument unchanged, while doMethodInvoke coerces
 * it to the declared parameter class first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.Map;

public class dgm$474 extends GeneratedMetaMethod {
    public dgm$474(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // args[0] must be a Collection, or the cast throws ClassCastException before plus runs.
        return DefaultGroovyMethods.plus((Map) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Map) object, (Collection) argumentArray[0]);
    }

}
