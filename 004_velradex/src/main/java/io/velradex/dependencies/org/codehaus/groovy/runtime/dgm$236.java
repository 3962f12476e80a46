/*
 * Exposes flattening of a Set as a meta-method: both entry points cast the receiver to Set and
 * return DefaultGroovyMethods.flatten of it, so the values in the argument array never reach the
 * call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;

import java.util.Set;

public class dgm$236 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$236(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.flatten((Set) object);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are still coerced through the inherited helper, but flatten takes only the
        // receiver; a receiver that is not a Set fails the cast with ClassCastException.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.flatten((Set) object);
    }
}
