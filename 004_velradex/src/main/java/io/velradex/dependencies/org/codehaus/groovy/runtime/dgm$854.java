/*
 * Lets IOGroovyMethods.readLine be called as a meta method on a Reader receiver. Both entry points
 * cast the receiver to Reader, ignore any arguments and hand back whatever readLine returns. Any
 * Throwable from the cast or the read leaves through rethrow unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

public class dgm$854 extends GeneratedMetaMethod {
    public dgm$854(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            return IOGroovyMethods.readLine((Reader) object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Final, so the order stays fixed: coerceArgumentsToClasses runs on the array before the call,
     * although readLine takes no argument from it.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.readLine((Reader) object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws e as it is, checked exceptions included, because T is inferred as an unchecked type
     * at each call site; the RuntimeException return type only lets callers write throw rethrow(e)
     * so the catch block ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
