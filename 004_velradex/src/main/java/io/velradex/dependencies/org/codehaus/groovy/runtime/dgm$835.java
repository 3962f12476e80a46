/*
 * Exposes IOGroovyMethods.getText on an InputStream receiver with one String argument as a meta
 * method, returning whatever that call returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$835 extends GeneratedMetaMethod {

    public dgm$835(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // arguments[0] must cast to String; otherwise, or with an empty array, the failure is
            // rethrown unchanged.
            return IOGroovyMethods.getText((InputStream) object, (String) arguments[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // This path coerces the argument array before the String cast; invoke casts the raw
            // value directly.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.getText((InputStream) object, (String) argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // Erasure makes this cast unchecked, so the caught exception escapes unwrapped.
        throw (T) x;
    }

}
