/*
 * Exposes DefaultGroovyMethods.downto for a BigInteger receiver, a Number bound and a Closure
 * through the GeneratedMetaMethod call interface, and always returns null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigInteger;

public class dgm$138 extends GeneratedMetaMethod {

    public dgm$138(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casts with no conversion, so args[0] must already be a Number and args[1] a Closure.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.downto((BigInteger) object, (Number) args[0], (Closure) args[1]);
        return null;
    }

    /**
     * Coerces to the declared parameter classes before casting, so argument types that need
     * conversion can still reach downto.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.downto((BigInteger) object, (Number) arguments[0], (Closure) arguments[1]);
        return null;
    }
}
