/*
 * Exposes IOGroovyMethods.eachLine on a Reader receiver with an int and a Closure. The int is
 * unboxed from the first array element and the Closure cast from the second. Both entry points
 * return what eachLine returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.Reader;

public class dgm$822 extends GeneratedMetaMethod {
    public dgm$822(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            // The object in args[0] is converted to a primitive int by
            // DefaultTypeTransformation.intUnbox before the call. A non-Closure in args[1] raises
            // ClassCastException.
            return IOGroovyMethods.eachLine((Reader)object, DefaultTypeTransformation.intUnbox(args[0]), (Closure) args[1]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // Coercion precedes unboxing here, so the int reflects the coerced value.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.eachLine((Reader)object, DefaultTypeTransformation.intUnbox(argumentArray[0]), (Closure) argumentArray[1]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Because T is inferred as RuntimeException, checked exceptions from the Reader pass through
     * unwrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
