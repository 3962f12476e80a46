/*
 * Makes IOGroovyMethods.eachByte callable as a meta-method on an InputStream receiver. The first
 * argument is unboxed to an int and the second is cast to a Closure. Both invoke and
 * doMethodInvoke make the same call and report null as their result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.InputStream;

public class dgm$817 extends GeneratedMetaMethod {
    public dgm$817(final String name, final CachedClass declaringClass, final Class theClass, final Class[] parameters) {
        super(name, declaringClass, theClass, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] args) {
        try {
            IOGroovyMethods.eachByte((InputStream)object, DefaultTypeTransformation.intUnbox(args[0]), (Closure) args[1]);
            // eachByte yields no value, so null satisfies the Object-returning contract.
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            // Only this path runs the array through coerceArgumentsToClasses before the unboxing
            // and the cast; invoke uses args exactly as supplied.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            IOGroovyMethods.eachByte((InputStream)object, DefaultTypeTransformation.intUnbox(argumentArray[0]), (Closure) argumentArray[1]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * T is inferred as RuntimeException at each call site, so checked exceptions from the helper
     * escape without being wrapped. The RuntimeException return type lets callers write throw
     * sneakyThrow(t), which tells the compiler the branch ends there.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
