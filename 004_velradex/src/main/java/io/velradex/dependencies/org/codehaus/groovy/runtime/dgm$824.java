/*
 * Exposes IOGroovyMethods.eachObject on an ObjectInputStream with one Closure argument. The helper
 * yields no value, so both entry points return null after it completes.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.ObjectInputStream;

public class dgm$824 extends GeneratedMetaMethod {
    public dgm$824(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // The receiver must be an ObjectInputStream specifically; a plain InputStream fails
            // this cast with ClassCastException.
            IOGroovyMethods.eachObject((ObjectInputStream)object, (Closure) args[0]);
            // null meets the Object return type, since eachObject produces nothing.
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // Coercion runs before the Closure cast on this path only.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            IOGroovyMethods.eachObject((ObjectInputStream)object, (Closure) argumentArray[0]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Lets checked exceptions from eachObject escape a method that declares none.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
