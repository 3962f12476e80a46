/*
 * Routes a no-argument readLines call on an InputStream receiver to IOGroovyMethods.readLines and
 * returns its result. invoke uses the arguments as given. doMethodInvoke first passes them through
 * coerceArgumentsToClasses.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$855 extends GeneratedMetaMethod {
    public dgm$855(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            return IOGroovyMethods.readLines((InputStream) object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * A receiver that is not an InputStream fails in the cast inside the try, so the
     * ClassCastException also leaves through rethrow.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.readLines((InputStream) object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Lets checked exceptions such as IOException escape without a throws clause, since the
     * compiler sees T as unchecked where rethrow is called.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
