/*
 * Exposes IOGroovyMethods.getText on a Reader receiver as a meta method; both entry points cast
 * the receiver, forward to it and return its result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

public class dgm$834 extends GeneratedMetaMethod {

    public dgm$834(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // A receiver that is not a Reader raises ClassCastException, which is rethrown as is.
            return IOGroovyMethods.getText((Reader) object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Unlike invoke, this path coerces the arguments first; the call itself takes none.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.getText((Reader) object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // The erased cast lets any exception, checked or not, leave unwrapped.
        throw (T) x;
    }

}
