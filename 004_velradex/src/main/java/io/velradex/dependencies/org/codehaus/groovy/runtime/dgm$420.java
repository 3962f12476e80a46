/*
 * Exposes DefaultGroovyMethods.minus for an Iterable receiver and a single untyped argument as a
 * meta-method that dynamic dispatch can call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$420 extends GeneratedMetaMethod {

    public dgm$420(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((Iterable) object, args[0]);
    }

    /**
     * Unlike invoke, this passes the arguments through the inherited coercion first. Only element
     * zero is used, so any extra elements are ignored.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((Iterable) object, argumentArray[0]);}

}
