/*
 * Exposes DefaultGroovyMethods.collect for a Map receiver and one Closure argument through the
 * GeneratedMetaMethod calling shape. The two entry points differ only in whether the argument
 * array is coerced before the first element is cast to Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$67 extends GeneratedMetaMethod {

    public dgm$67(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Uses args[0] as given, so a non-Closure there fails the cast and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {

        return DefaultGroovyMethods.collect((Map)object, (Closure)args[0]);
    }

    /**
     * Casts the coerced array's first element, so the coercion step has to come before that cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collect((Map)object, (Closure)argumentArray[0]);
    }
}
