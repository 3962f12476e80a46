/*
 * Exposes DefaultGroovyMethods.minus for a SortedSet receiver and an Iterable argument. Casting to
 * SortedSet makes Java pick that overload rather than the Set one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$429 extends GeneratedMetaMethod {

    public dgm$429(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This is the uncoerced path: both values must already have the cast types, and args must hold
     * at least one element.
     */
    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((SortedSet) object, (Iterable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((SortedSet) object, (Iterable) argumentArray[0]);}

}
