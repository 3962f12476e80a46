/*
 * Wraps DefaultGroovyMethods.minus for a Collection receiver and a Collection argument, so one
 * collection can be subtracted from another through meta-method dispatch.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$421 extends GeneratedMetaMethod {

    public dgm$421(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * There is no coercion on this path. A receiver or argument of another type throws
     * ClassCastException, and an empty args array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((Collection) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((Collection) object, (Collection) argumentArray[0]);}

}
