/*
 * Raises a BigInteger to an Integer power through DefaultGroovyMethods.power. For example, 2 and
 * 64 give 18446744073709551616, which does not fit in a long.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigInteger;

public class dgm$487 extends GeneratedMetaMethod {
    public dgm$487(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // There is no coercion on this path, so args[0] must already be an Integer.
        return DefaultGroovyMethods.power((BigInteger) object, (Integer) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only the exponent is coerced, through the first parameter's CachedClass, before the
        // Integer cast.
        return DefaultGroovyMethods.power((BigInteger) object, (Integer) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }
    /**
     * A null types array is accepted. Otherwise only the first argument class is checked for
     * assignability to the declared parameter.
     */
    public boolean isValidMethod(Class[] arguments) {
        if (arguments == null) return true;
        return getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}
