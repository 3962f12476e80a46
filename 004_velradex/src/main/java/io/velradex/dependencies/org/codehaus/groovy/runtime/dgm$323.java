/*
 * Binds implies on a Boolean receiver with one Boolean argument to DefaultGroovyMethods.implies,
 * presenting it as a GeneratedMetaMethod.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$323 extends GeneratedMetaMethod{
    public dgm$323(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Both casts are to the boxed Boolean type, so a receiver or argument of another type throws
     * ClassCastException, while null passes these casts unchanged.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.implies((java.lang.Boolean) object, (java.lang.Boolean) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.implies((java.lang.Boolean) object, (java.lang.Boolean) arguments[0]);
    }
}
