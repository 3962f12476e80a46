/*
 * Makes DefaultGroovyMethods.minus callable for a SortedSet receiver and a Collection argument,
 * the most specific pairing among the SortedSet variants.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.SortedSet;

public class dgm$431 extends GeneratedMetaMethod {

    public dgm$431(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Throws ClassCastException when the receiver is not a SortedSet or the argument is not a
     * Collection. No conversion is tried on this path.
     */
    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((SortedSet) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((SortedSet) object, (Collection) argumentArray[0]);}

}
