/*
 * Exposes the three-argument IOGroovyMethods.eachLine on an InputStream: a String, an int and a
 * Closure. The int is unboxed from the middle element, and the result is returned unchanged from
 * both entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.InputStream;

public class dgm$823 extends GeneratedMetaMethod {
    public dgm$823(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // The array positions map fixed to the parameters: args[0] to String, args[1] unboxed
            // to int through intUnbox, args[2] to Closure. Any other order fails with
            // ClassCastException.
            return IOGroovyMethods.eachLine((InputStream)object, (String) args[0], DefaultTypeTransformation.intUnbox(args[1]), (Closure) args[2]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // The arguments are coerced before the casts and the unboxing on this path only.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.eachLine((InputStream)object, (String) argumentArray[0], DefaultTypeTransformation.intUnbox(argumentArray[1]), (Closure) argumentArray[2]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Rethrows whatever the helper or the casts raise, without wrapping it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
