/*
 * Exposes DefaultGroovyMethods.minus for a Set receiver and an Iterable argument, so meta-method
 * dispatch can reach the Set-typed overload.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$426 extends GeneratedMetaMethod {

    public dgm$426(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((Set) object, (Iterable) args[0]);
    }

    /**
     * Makes the same call as invoke, but after coercing the arguments. Because the method is
     * final, subclasses cannot override it.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((Set) object, (Iterable) argumentArray[0]);}

}
