/*
 * Exposes DefaultGroovyMethods.toUnique for Iterator receivers with no arguments. The Iterator
 * cast binds the call to the Iterator overload, not the Iterable one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$716 extends GeneratedMetaMethod {
    public dgm$716(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((Iterator)object);
    }

    /**
     * Coerces arguments, then delegates exactly as invoke does. An Iterable that is not itself an
     * Iterator fails the cast with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((Iterator)object);
    }
}
