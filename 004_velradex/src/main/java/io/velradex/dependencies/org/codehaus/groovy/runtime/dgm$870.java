/*
 * Exposes IOGroovyMethods.withObjectInputStream for an InputStream receiver with a Closure in slot
 * 0. Both entry points return what that call yields. Any Throwable from the cast or the call
 * leaves unchanged through rethrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$870 extends GeneratedMetaMethod {
    public dgm$870(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // Only the receiver and slot 0 are read; any further array entries are ignored.
            return IOGroovyMethods.withObjectInputStream((InputStream) object, (Closure) args[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Final, so coerceArgumentsToClasses always runs before the Closure is cast and the stream
     * call is made.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withObjectInputStream((InputStream) object, (Closure) argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws e as it is, letting checked exceptions from the stream pass without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
