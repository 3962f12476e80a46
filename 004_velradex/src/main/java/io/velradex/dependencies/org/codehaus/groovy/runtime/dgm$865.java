/*
 * Adapts IOGroovyMethods.transformChar, which takes a Reader receiver, a Writer in slot 0 and a
 * Closure in slot 1. Both entry points return null once the call completes, and any Throwable is
 * thrown again unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;
import java.io.Writer;

public class dgm$865 extends GeneratedMetaMethod {
    public dgm$865(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // The Writer is slot 0 and the Closure slot 1; in this form the receiver is the
            // Reader, not the Writer.
            IOGroovyMethods.transformChar((Reader) object, (Writer) args[0], (Closure) args[1]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
        // Reached only when transformChar returns normally, because the catch block always throws.
        return null;
    }

    /**
     * Final; coerceArgumentsToClasses runs before the Writer and Closure casts.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            IOGroovyMethods.transformChar((Reader) object, (Writer) argumentArray[0], (Closure) argumentArray[1]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return null;
    }

    /**
     * Throws e unchanged, so checked exceptions need no throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
