/*
 * Exposes IOGroovyMethods.leftShift on an OutputStream receiver with an argument of any type as a
 * meta method, returning that call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$841 extends GeneratedMetaMethod {

    public dgm$841(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // arguments[0] is passed uncast, so the overload choice rests on the declared Object
            // type rather than the runtime type.
            return IOGroovyMethods.leftShift((OutputStream) object, arguments[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion runs before forwarding; only the receiver is cast.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.leftShift((OutputStream) object, argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // The unchecked cast lets the caught exception escape unwrapped.
        throw (T) x;
    }

}
