/*
 * Exposes the InputStream form of IOGroovyMethods.splitEachLine that takes a Pattern, a String and
 * a Closure, in slots 0, 1 and 2. A call such as invoke(stream, {p, s, c}) becomes
 * splitEachLine(stream, p, s, c). Its result is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;
import java.util.regex.Pattern;

public class dgm$864 extends GeneratedMetaMethod {
    public dgm$864(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // The array needs three entries; any missing index or wrong type throws inside the try
            // and goes out through rethrow.
            return IOGroovyMethods.splitEachLine((InputStream) object, (Pattern) args[0], (String) args[1], (Closure) args[2]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Final; the coerced array, not the original one, supplies the three values.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.splitEachLine((InputStream) object, (Pattern) argumentArray[0], (String) argumentArray[1], (Closure) argumentArray[2]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws the caught Throwable as it is, without wrapping.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
