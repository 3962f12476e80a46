/*
 * Exposes IOGroovyMethods.leftShift on an OutputStream receiver with a byte array argument as a
 * meta method, returning whatever that call returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$839 extends GeneratedMetaMethod {

    public dgm$839(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // arguments[0] must cast to byte[]; otherwise, or with an empty array, the failure is
            // rethrown unchanged.
            return IOGroovyMethods.leftShift((OutputStream) object, (byte[]) arguments[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion here runs before the byte[] cast; invoke casts the raw value.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.leftShift((OutputStream) object, (byte[]) argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // Unchecked after erasure, so the compiler accepts rethrowing checked exceptions.
        throw (T) x;
    }

}
