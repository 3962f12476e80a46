/*
 * Exposes DefaultGroovyMethods.toUnique for Iterable receivers with no arguments. The Iterable
 * cast binds the call to that overload rather than the List or array variants.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$713 extends GeneratedMetaMethod {
    public dgm$713(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((Iterable)object);
    }

    /**
     * Coerces arguments, then delegates like invoke. A receiver that is not an Iterable, such as
     * an array or an Iterator, throws ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((Iterable)object);
    }
}
