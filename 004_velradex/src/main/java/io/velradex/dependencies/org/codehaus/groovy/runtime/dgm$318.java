/*
 * Dispatches hasProperty on any receiver, with one String argument, to
 * DefaultGroovyMethods.hasProperty, and the receiver is passed as Object without a cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$318 extends GeneratedMetaMethod{
    public dgm$318(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Only args[0] is cast, so a first argument that is not a String throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.hasProperty(object, (java.lang.String) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.hasProperty(object, (java.lang.String) arguments[0]);
    }
}
