/*
 * Adapts DefaultGroovyMethods.each over a Map receiver with a Closure argument to the
 * GeneratedMetaMethod entry points, and returns the result of each.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$163 extends GeneratedMetaMethod {

    public dgm$163(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Only arguments[0] is read. Extra elements are ignored, and a missing one throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.each(
            (Map) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Coercion happens first, and the Closure cast is applied to what coerceArgumentsToClasses
        // returns.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
            (Map) object,
            (Closure) argumentArray[0]
        );
    }
}
