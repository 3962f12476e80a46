/*
 * Binds inject on a Collection receiver with one Closure argument to DefaultGroovyMethods.inject,
 * offered as a GeneratedMetaMethod.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$335 extends GeneratedMetaMethod{
    public dgm$335(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.inject((java.util.Collection) object, (io.velradex.dependencies.groovy.lang.Closure) args[0]);
    }

    /**
     * Casting to Collection picks the Collection overload of inject, and arguments[0] is the
     * coerced value, so coercion happens before the Closure cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.inject((java.util.Collection) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}
