/*
 * Connects IOGroovyMethods.withFormatter for an Appendable receiver, with a Closure in slot 0, and
 * returns its result. There is no try block, so exceptions reach the caller directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$868 extends GeneratedMetaMethod {
    public dgm$868(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
            // Appendable is in java.lang, which is why no import is needed. A non-Appendable
            // receiver raises ClassCastException here.
            return IOGroovyMethods.withFormatter((Appendable) object, (Closure) args[0]);
    }

    /**
     * Final; the array passes through coerceArgumentsToClasses before slot 0 is cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withFormatter((Appendable) object, (Closure) argumentArray[0]);
    }

}
