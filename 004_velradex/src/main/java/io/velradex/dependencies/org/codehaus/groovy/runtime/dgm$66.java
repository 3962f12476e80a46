/*
 * Exposes DefaultGroovyMethods.collect for a Collection receiver and one Closure argument through
 * the GeneratedMetaMethod calling shape. The two entry points differ only in whether the argument
 * array is coerced before the first element is cast to Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$66 extends GeneratedMetaMethod {

    public dgm$66(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Uses args[0] as given, so the caller must already pass a Closure there; an empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {

        return DefaultGroovyMethods.collect((Collection)object, (Closure)args[0]);
    }

    /**
     * Casts the coerced array's first element, not the incoming one, so coercion must run before
     * that cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collect((Collection)object, (Closure)argumentArray[0]);
    }
}
