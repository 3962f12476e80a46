/*
 * Wraps DefaultGroovyMethods.each for a Collection receiver and a Closure argument as a
 * meta-method, and both entry points return the result of each.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$160 extends GeneratedMetaMethod {

    public dgm$160(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Casts the raw receiver and the first argument. A receiver that is not a Collection throws
     * ClassCastException, and an empty array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.each(
            (Collection) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Unlike invoke, this passes the arguments through coerceArgumentsToClasses first, and the
        // cast then reads the returned array.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
            (Collection) object,
            (Closure) argumentArray[0]
        );
    }
}
