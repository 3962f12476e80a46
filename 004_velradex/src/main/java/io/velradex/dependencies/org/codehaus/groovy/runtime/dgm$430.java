/*
 * Wraps DefaultGroovyMethods.minus for a SortedSet receiver and a single untyped argument, passed
 * as an Object so the Object-typed overload applies.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$430 extends GeneratedMetaMethod {

    public dgm$430(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((SortedSet) object, args[0]);
    }

    /**
     * Runs the inherited coercion on the array first, then hands its first element through as is.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((SortedSet) object, argumentArray[0]);}

}
