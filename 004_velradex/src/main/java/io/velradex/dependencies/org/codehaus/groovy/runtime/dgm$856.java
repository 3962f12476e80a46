/*
 * Binds IOGroovyMethods.readLines for a Reader receiver with no arguments. invoke and
 * doMethodInvoke differ only in that doMethodInvoke runs coerceArgumentsToClasses first. Both pass
 * readLines' result straight back to the caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

public class dgm$856 extends GeneratedMetaMethod {
    public dgm$856(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The cast sits inside the try, so a wrong receiver type is rethrown like any failure from the
     * read.
     */
    public Object invoke(Object object, Object[] args) {
        try {
            return IOGroovyMethods.readLines((Reader) object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.readLines((Reader) object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Rethrows e without wrapping, because T is treated as unchecked at the call site; its
     * declared RuntimeException result is never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
