/*
 * Maps a splitEachLine call on an InputStream receiver to IOGroovyMethods.splitEachLine, using the
 * overload that takes a Pattern instead of a String. Slot 0 must hold the Pattern and slot 1 the
 * Closure. The result of that call is returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;
import java.util.regex.Pattern;

public class dgm$860 extends GeneratedMetaMethod {
    public dgm$860(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // Passing a String in slot 0 fails the Pattern cast in invoke. The String form goes
            // through a separate meta method.
            return IOGroovyMethods.splitEachLine((InputStream) object, (Pattern) args[0], (Closure) args[1]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Coerces the argument array before the casts, then makes the same call as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.splitEachLine((InputStream) object, (Pattern) argumentArray[0], (Closure) argumentArray[1]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws e unchanged; T is inferred unchecked at the call site, so checked exceptions need no
     * declaration.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
