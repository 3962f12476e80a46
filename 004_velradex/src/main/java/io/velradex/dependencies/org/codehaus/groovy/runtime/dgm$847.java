/*
 * Exposes IOGroovyMethods.newObjectOutputStream on an OutputStream receiver as a meta method; both
 * entry points return that call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$847 extends GeneratedMetaMethod {

    public dgm$847(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // Takes no arguments; a non-OutputStream receiver or a failure in the call is caught
            // and rethrown as is.
            return IOGroovyMethods.newObjectOutputStream((OutputStream) object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion first, then the same forwarding as invoke.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.newObjectOutputStream((OutputStream) object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // Erased cast, so checked exceptions pass through unwrapped.
        throw (T) x;
    }

}
