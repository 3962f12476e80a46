/*
 * Adapts the upto method for a Number receiver to the meta-method call interface. Both entry
 * points expect an end Number and a Closure. invoke casts the raw arguments directly, while
 * doMethodInvoke first runs coerceArgumentsToClasses. The upto call yields nothing here, so both
 * methods always return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$750 extends GeneratedMetaMethod {
    public dgm$750(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.upto((Number) object, (Number) args[0], (Closure) args[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        DefaultGroovyMethods.upto((Number) object, (Number) argumentsCopy[0], (Closure) argumentsCopy[1]);
        return null;
    }
}
