/*
 * Exposes IOGroovyMethods.newWriter on an OutputStream receiver with a String argument as a meta
 * method, returning that call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$853 extends GeneratedMetaMethod {

    public dgm$853(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // arguments[0] must cast to String; a wrong type, an empty array or a failure in the
            // call is caught and rethrown unchanged.
            return IOGroovyMethods.newWriter((OutputStream) object, (String) arguments[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion precedes the String cast here, unlike in invoke.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.newWriter((OutputStream) object, (String) argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // The erased generic cast lets checked exceptions escape unwrapped.
        throw (T) x;
    }

}
