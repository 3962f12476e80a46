/*
 * Exposes IOGroovyMethods.leftShift on an OutputStream receiver with an InputStream argument as a
 * meta method, returning whatever that call returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;
import java.io.OutputStream;

public class dgm$840 extends GeneratedMetaMethod {

    public dgm$840(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // The receiver and arguments[0] are both cast here; either cast failing, or the call
            // itself failing, ends in the catch and is rethrown as is.
            return IOGroovyMethods.leftShift((OutputStream) object, (InputStream) arguments[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Same forwarding as invoke, but after coercing the argument array.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.leftShift((OutputStream) object, (InputStream) argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // Erasure drops the cast, so checked exceptions pass through unwrapped.
        throw (T) x;
    }

}
