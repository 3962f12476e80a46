/*
 * Adapts the overload of IOGroovyMethods.withFormatter that takes a Locale. The receiver must be
 * an Appendable, slot 0 a Locale and slot 1 a Closure. Exceptions are not caught and propagate as
 * they are.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Locale;

public class dgm$869 extends GeneratedMetaMethod {
    public dgm$869(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
            // For example, args {Locale.US, c} becomes withFormatter(appendable, Locale.US, c).
            // The Locale must come before the Closure.
            return IOGroovyMethods.withFormatter((Appendable) object, (Locale) args[0], (Closure) args[1]);
    }

    /**
     * Final; argument coercion runs before the Locale and Closure casts.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withFormatter((Appendable) object, (Locale) argumentArray[0], (Closure) argumentArray[1]);
    }

}
