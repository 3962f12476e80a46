/*
 * Adds a collection's elements to a sorted set through the SortedSet overload of
 * DefaultGroovyMethods.plus, so the result keeps its sorted type. It is matched on a Collection
 * parameter rather than an Iterable one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.SortedSet;

public class dgm$481 extends GeneratedMetaMethod {
    public dgm$481(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // <Void> only satisfies generic typing at compile time. Erasure means the elements' real
        // types are not checked.
        return DefaultGroovyMethods.<Void>plus((SortedSet<Void>) object, (Collection<Void>) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are coerced to the declared parameter classes first, then cast exactly as in
        // invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.<Void>plus((SortedSet<Void>) object, (Collection<Void>) argumentArray[0]);
    }

}
