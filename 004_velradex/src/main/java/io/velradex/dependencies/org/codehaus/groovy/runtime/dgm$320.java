/*
 * Wraps DefaultGroovyMethods.head for an Iterable receiver with no further arguments, so callers
 * of the GeneratedMetaMethod can reach it through invoke or doMethodInvoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$320 extends GeneratedMetaMethod{
    public dgm$320(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.head((java.lang.Iterable) object);
    }

    /**
     * The coerced array is unused here, and only the receiver, cast to Iterable, reaches head.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.head((java.lang.Iterable) object);
    }
}
