/*
 * Exposes toSorted for Object[] receivers with a Closure argument: the receiver is cast to
 * Object[], the first argument to Closure, and DefaultGroovyMethods.toSorted gives the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class provides a runtime meta method implementation. It should not be used directly.
 */
public class dgm$681 extends GeneratedMetaMethod {

    public dgm$681(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toSorted((Object[]) object, (Closure) args[0]);
    }

    /**
     * Index 0 is read from the array that coercion returns, whereas invoke reads args[0] as given;
     * either way an empty array throws ArrayIndexOutOfBoundsException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((Object[]) object, (Closure) argumentArray[0]);
    }
}
