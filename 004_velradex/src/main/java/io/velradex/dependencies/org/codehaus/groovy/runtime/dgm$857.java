/*
 * Calls the two-argument IOGroovyMethods.readLines with an InputStream receiver and a String taken
 * from position 0 of the argument array. For example, invoke(stream, new Object[]{"UTF-8"})
 * becomes readLines(stream, "UTF-8").
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$857 extends GeneratedMetaMethod {
    public dgm$857(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // A null or empty args array fails here with an exception that rethrow passes on, so
            // callers must supply at least one element.
            return IOGroovyMethods.readLines((InputStream) object, (String) args[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The cast to String reads the coerced array, not the one passed in, so coercion decides what
     * reaches readLines.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.readLines((InputStream) object, (String) argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws e unchanged so checked I/O exceptions pass through without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
