/*
 * Exposes IOGroovyMethods.leftShift on an Appendable receiver with an argument of any type as a
 * meta method, returning that call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$843 extends GeneratedMetaMethod {

    public dgm$843(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // Any Appendable works as the receiver; one that is not raises ClassCastException,
            // which is caught and rethrown unchanged.
            return IOGroovyMethods.leftShift((Appendable) object, arguments[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion first, then the same cast and call as invoke.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.leftShift((Appendable) object, argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // After erasure this cast does nothing, so checked exceptions propagate unwrapped.
        throw (T) x;
    }

}
