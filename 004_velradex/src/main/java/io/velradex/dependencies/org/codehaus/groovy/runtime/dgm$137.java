/*
 * Exposes DefaultGroovyMethods.downto for a BigDecimal receiver, a Number bound and a Closure
 * through the GeneratedMetaMethod call interface, and always returns null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigDecimal;

public class dgm$137 extends GeneratedMetaMethod {

    public dgm$137(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casts with no conversion, so args must already match the parameter types; a wrong type ends
     * in a ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.downto((BigDecimal) object, (Number) args[0], (Closure) args[1]);
        return null;
    }

    /**
     * First coerces the raw arguments to the declared parameter classes, then makes the same casts
     * and call.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.downto((BigDecimal) object, (Number) arguments[0], (Closure) arguments[1]);
        return null;
    }
}
