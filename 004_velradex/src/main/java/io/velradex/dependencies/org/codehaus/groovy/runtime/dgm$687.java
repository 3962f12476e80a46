/*
 * Exposes toSorted for Iterable receivers with a Closure argument: the receiver is cast to
 * Iterable, the first argument to Closure, and DefaultGroovyMethods.toSorted gives the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class provides a runtime meta method implementation. It should not be used directly.
 */
public class dgm$687 extends GeneratedMetaMethod {

    public dgm$687(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toSorted((Iterable) object, (Closure) args[0]);
    }

    /**
     * Index 0 comes from the array that coercion returns, while invoke reads args[0] unchanged; a
     * missing argument throws ArrayIndexOutOfBoundsException and a non-Closure one
     * ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((Iterable) object, (Closure) argumentArray[0]);
    }
}
