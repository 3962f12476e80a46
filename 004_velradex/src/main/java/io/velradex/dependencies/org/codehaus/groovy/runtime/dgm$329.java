/*
 * Binds init for an Iterable receiver, with no further arguments, to DefaultGroovyMethods.init as
 * a GeneratedMetaMethod.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$329 extends GeneratedMetaMethod{
    public dgm$329(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args is ignored entirely, so a receiver that is not an Iterable throws ClassCastException
     * before init runs.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.init((java.lang.Iterable) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.init((java.lang.Iterable) object);
    }
}
