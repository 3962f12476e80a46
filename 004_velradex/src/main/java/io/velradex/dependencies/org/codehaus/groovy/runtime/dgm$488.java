/*
 * Raises a BigInteger to a BigInteger exponent through DefaultGroovyMethods.power, so both
 * operands stay arbitrary-precision integers. For example, 3 and 5 give 243.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigInteger;

public class dgm$488 extends GeneratedMetaMethod {
    public dgm$488(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // Both operands are cast straight to BigInteger, and any other type throws
        // ClassCastException.
        return DefaultGroovyMethods.power((BigInteger) object, (BigInteger) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The exponent alone is coerced to the first declared parameter class, then cast to
        // BigInteger.
        return DefaultGroovyMethods.power((BigInteger) object, (BigInteger) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }
    /**
     * A null types array returns true. Otherwise arguments[0] must be assignable to the declared
     * BigInteger parameter.
     */
    public boolean isValidMethod(Class[] arguments) {
        if (arguments == null) return true;
        return getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}
