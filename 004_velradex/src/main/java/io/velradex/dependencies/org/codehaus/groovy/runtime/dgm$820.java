/*
 * Exposes IOGroovyMethods.eachLine over an InputStream that takes an int and a Closure. The int
 * comes from unboxing the first array element, and the helper's return value is handed back
 * unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.InputStream;

public class dgm$820 extends GeneratedMetaMethod {
    public dgm$820(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // args[0] goes through DefaultTypeTransformation.intUnbox because the helper wants a
            // primitive int while the array holds objects. args[1] must be the Closure.
            return IOGroovyMethods.eachLine((InputStream)object, DefaultTypeTransformation.intUnbox(args[0]), (Closure) args[1]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // Coercion runs before unboxing, so the int is taken from the coerced first element.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.eachLine((InputStream)object, DefaultTypeTransformation.intUnbox(argumentArray[0]), (Closure) argumentArray[1]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * T resolves to RuntimeException, so checked exceptions thrown by eachLine are rethrown
     * without being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
