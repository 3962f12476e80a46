/*
 * Routes splitEachLine on a Reader receiver, with a String in slot 0 and a Closure in slot 1, to
 * IOGroovyMethods.splitEachLine and returns what it yields. The receiver cast, the argument casts
 * and the call all share one try block. Any failure among them therefore surfaces unwrapped
 * through rethrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

public class dgm$861 extends GeneratedMetaMethod {
    public dgm$861(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // At least two arguments are needed; with only one, args[1] throws
            // ArrayIndexOutOfBoundsException, which rethrow passes on.
            return IOGroovyMethods.splitEachLine((Reader) object, (String) args[0], (Closure) args[1]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Final, keeping coerceArgumentsToClasses ahead of the casts.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.splitEachLine((Reader) object, (String) argumentArray[0], (Closure) argumentArray[1]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Rethrows without wrapping, relying on T being inferred as an unchecked type.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
