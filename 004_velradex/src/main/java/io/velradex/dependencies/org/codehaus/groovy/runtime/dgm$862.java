/*
 * Binds the Reader-and-Pattern form of IOGroovyMethods.splitEachLine. The receiver must be a
 * Reader, slot 0 a Pattern and slot 1 a Closure. invoke uses the array as passed, while
 * doMethodInvoke coerces it first. Both return the splitEachLine result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;
import java.util.regex.Pattern;

public class dgm$862 extends GeneratedMetaMethod {
    public dgm$862(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // Each cast runs before splitEachLine starts, so a wrong type in any slot fails before
            // the Reader is touched.
            return IOGroovyMethods.splitEachLine((Reader) object, (Pattern) args[0], (Closure) args[1]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The coerced array is what gets cast, so coercion decides whether slot 0 is accepted as a
     * Pattern.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.splitEachLine((Reader) object, (Pattern) argumentArray[0], (Closure) argumentArray[1]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws e as it is, so checked exceptions from reading pass through without wrapping.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
