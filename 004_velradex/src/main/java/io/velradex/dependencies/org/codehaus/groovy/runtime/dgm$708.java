/*
 * Exposes DefaultGroovyMethods.toString for AbstractCollection receivers. The cast makes Java pick
 * the AbstractCollection overload at compile time rather than the general Object one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.AbstractCollection;

public class dgm$708 extends GeneratedMetaMethod {
    public dgm$708(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((AbstractCollection)object);
    }

    /**
     * Coerces arguments, then delegates exactly as invoke does. A receiver that does not extend
     * AbstractCollection, such as a plain Iterable, fails the cast with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((AbstractCollection)object);
    }
}
