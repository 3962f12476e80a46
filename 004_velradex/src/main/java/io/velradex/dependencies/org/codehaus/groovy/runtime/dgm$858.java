/*
 * Adapts IOGroovyMethods.setBytes to a meta method on an OutputStream receiver. The byte array is
 * taken from the first argument slot. The call yields no value, so both entry points return null
 * after it succeeds.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$858 extends GeneratedMetaMethod {
    public dgm$858(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // args[0] must be a byte[] or null; any other type raises ClassCastException, which
            // rethrow passes on.
            IOGroovyMethods.setBytes((OutputStream) object, (byte[]) args[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
        // Reached only when setBytes returns normally, since every caught Throwable is thrown
        // again.
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            IOGroovyMethods.setBytes((OutputStream) object, (byte[]) argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return null;
    }

    /**
     * Throws the caught Throwable as it is; T being inferred unchecked keeps the compiler from
     * demanding a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
