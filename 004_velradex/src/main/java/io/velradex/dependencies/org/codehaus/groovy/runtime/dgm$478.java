/*
 * Adds the elements of a collection to a set through DefaultGroovyMethods.plus and returns the
 * resulting set. It differs from the Iterable variant only in the declared parameter type that the
 * meta-method matches.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.Set;

public class dgm$478 extends GeneratedMetaMethod {
    public dgm$478(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // <Void> is a compile-time witness only. Because of erasure, the element types are not
        // checked here.
        return DefaultGroovyMethods.<Void>plus((Set<Void>) object, (Collection<Void>) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The collection argument is coerced to its declared parameter class before the cast.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.<Void>plus((Set<Void>) object, (Collection<Void>) argumentArray[0]);
    }

}
