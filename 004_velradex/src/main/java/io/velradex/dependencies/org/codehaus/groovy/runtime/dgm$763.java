/*
 * Routes withIndex for an Iterable receiver with no arguments. In the Groovy library, this pairs
 * each element with its index counted from 0. A receiver that is not Iterable fails the cast with
 * ClassCastException.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$763 extends GeneratedMetaMethod {
    public dgm$763(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.withIndex((Iterable) object);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.withIndex((Iterable) object);
    }
}
