/*
 * Exposes IOGroovyMethods.leftShift on an ObjectOutputStream receiver with an argument of any type
 * as a meta method; the result of that call is dropped and null returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.ObjectOutputStream;

public class dgm$844 extends GeneratedMetaMethod {

    public dgm$844(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // The call is made for its effect on the stream; invoke returns null whenever it
            // completes.
            IOGroovyMethods.leftShift((ObjectOutputStream) object, arguments[0]);
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            // Coercion precedes the call, which passes the argument uncast.
            IOGroovyMethods.leftShift((ObjectOutputStream) object, argumentArray[0]);
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // Unchecked cast; failures from the stream leave unwrapped.
        throw (T) x;
    }

}
