/*
 * Exposes the three-argument IOGroovyMethods.splitEachLine for an InputStream receiver. The
 * argument array holds a String in slot 0 and a Closure in slot 1. Both entry points return the
 * splitEachLine result, and any failure, including a bad cast, is thrown again unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$859 extends GeneratedMetaMethod {
    public dgm$859(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // Argument order is fixed: the String at index 0 comes before the Closure at index 1,
            // and swapped entries fail their casts.
            return IOGroovyMethods.splitEachLine((InputStream) object, (String) args[0], (Closure) args[1]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Final; coercion runs before the casts, so a value the coercion step converts can pass casts
     * that the raw array would fail.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.splitEachLine((InputStream) object, (String) argumentArray[0], (Closure) argumentArray[1]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Rethrows e untouched so checked exceptions escape without being wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
