/*
 * Routes withCloseable on any Closeable receiver to IOGroovyMethods.withCloseable, with the
 * Closure taken from slot 0. Whatever that call returns becomes the meta method's result.
 * Exceptions leave through rethrow unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Closeable;

public class dgm$867 extends GeneratedMetaMethod {
    public dgm$867(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // The receiver only needs to be a Closeable; any other type fails this cast inside the
            // try.
            return IOGroovyMethods.withCloseable((Closeable) object, (Closure) args[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Final; the coerced array supplies the Closure.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withCloseable((Closeable) object, (Closure) argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws e without wrapping, so checked exceptions pass as they are.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
