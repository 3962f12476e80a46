/*
 * Routes two-parameter inject on a receiver typed as plain Object, with one Closure argument, to
 * DefaultGroovyMethods.inject.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$334 extends GeneratedMetaMethod{
    public dgm$334(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The explicit cast to Object selects the Object overload of inject at compile time, instead
     * of a more specific one such as the Object[] or Collection forms.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.inject((java.lang.Object) object, (io.velradex.dependencies.groovy.lang.Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.inject((java.lang.Object) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}
