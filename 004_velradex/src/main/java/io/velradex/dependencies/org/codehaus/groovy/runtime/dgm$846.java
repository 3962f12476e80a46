/*
 * Exposes IOGroovyMethods.newObjectInputStream on an InputStream receiver with a ClassLoader
 * argument as a meta method, returning that call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$846 extends GeneratedMetaMethod {

    public dgm$846(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // arguments[0] must cast to ClassLoader; a wrong type or an empty array fails inside
            // the try and is rethrown unchanged.
            return IOGroovyMethods.newObjectInputStream((InputStream) object, (ClassLoader) arguments[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coerces the argument array before the ClassLoader cast, a step invoke skips.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.newObjectInputStream((InputStream) object, (ClassLoader) argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // The unchecked generic cast lets checked exceptions leave unwrapped.
        throw (T) x;
    }

}
