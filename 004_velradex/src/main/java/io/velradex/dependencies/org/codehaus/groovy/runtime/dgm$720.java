/*
 * Exposes DefaultGroovyMethods.toUnique for a List receiver with one Closure argument. Both entry
 * points cast the receiver to List and the first argument to Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$720 extends GeneratedMetaMethod {
    public dgm$720(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Uses args as given, so args[0] must already be a Closure. A receiver that is not a List
     * throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((List)object, (Closure)args[0]);
    }

    /**
     * Coerces the arguments before the Closure cast, then calls the same List and Closure overload
     * as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((List)object, (Closure)argumentArray[0]);
    }
}
