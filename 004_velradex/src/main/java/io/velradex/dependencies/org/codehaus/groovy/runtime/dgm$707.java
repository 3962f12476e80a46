/*
 * Exposes DefaultGroovyMethods.toString for any receiver. The receiver is passed without a cast,
 * so Java binds the call to the Object overload.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$707 extends GeneratedMetaMethod {
    public dgm$707(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString(object);
    }

    /**
     * Final, so subclasses cannot replace this path. It coerces the argument array and then makes
     * the same receiver-only call as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString(object);
    }
}
