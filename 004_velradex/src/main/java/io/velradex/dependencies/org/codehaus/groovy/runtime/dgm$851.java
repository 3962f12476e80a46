/*
 * Exposes IOGroovyMethods.newReader on an InputStream receiver with a String argument as a meta
 * method, returning that call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$851 extends GeneratedMetaMethod {

    public dgm$851(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // arguments[0] must cast to String; any failure here, from the cast or the call, is
            // caught and rethrown unchanged.
            return IOGroovyMethods.newReader((InputStream) object, (String) arguments[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coerces the argument array before the String cast; invoke casts directly.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.newReader((InputStream) object, (String) argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // Erasure makes this cast unchecked, so checked exceptions leave unwrapped.
        throw (T) x;
    }

}
