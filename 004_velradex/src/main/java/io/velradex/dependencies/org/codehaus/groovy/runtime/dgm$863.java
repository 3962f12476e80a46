/*
 * Adapts the four-argument IOGroovyMethods.splitEachLine for an InputStream receiver. Two Strings
 * fill slots 0 and 1 and a Closure fills slot 2. Both entry points pass them in that order and
 * return the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$863 extends GeneratedMetaMethod {
    public dgm$863(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // For example, args {a, b, c} becomes splitEachLine(stream, a, b, c). The two String
            // slots are passed in array order and must not be swapped.
            return IOGroovyMethods.splitEachLine((InputStream) object, (String) args[0], (String) args[1], (Closure) args[2]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Final; coercion replaces the array before any of the three casts.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.splitEachLine((InputStream) object, (String) argumentArray[0], (String) argumentArray[1], (Closure) argumentArray[2]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Lets checked exceptions leave unchanged, because the compiler treats T as unchecked at the
     * call site.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
