/*
 * Exposes IOGroovyMethods.eachLine for a Reader receiver and one Closure argument. Both invoke and
 * doMethodInvoke return the helper's result unchanged; they differ only in that doMethodInvoke
 * coerces the arguments first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

public class dgm$819 extends GeneratedMetaMethod {
    public dgm$819(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // Casts fail with ClassCastException when the receiver is not a Reader or args[0] is
            // not a Closure; the catch passes that on unchanged.
            return IOGroovyMethods.eachLine((Reader)object, (Closure) args[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // The coerced array replaces the parameter, so the cast below sees the converted
            // value.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.eachLine((Reader)object, (Closure) argumentArray[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Lets checked exceptions from eachLine leave a method that declares none, unwrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
