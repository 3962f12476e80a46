/*
 * Exposes DefaultGroovyMethods.multiply for an Iterable receiver and a Number argument, so
 * meta-method dispatch can reach that overload.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$444 extends GeneratedMetaMethod {

    public dgm$444(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.multiply((Iterable) object, (Number) args[0]);
    }

    /**
     * Coerces the arguments before the cast, so a converted value arrives as a Number. Extra
     * elements are ignored.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.multiply((Iterable) object, (Number) argumentArray[0]);}

}
