/*
 * Raises a BigDecimal to an Integer power through DefaultGroovyMethods.power. For example, 1.5 and
 * 2 give 2.25.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigDecimal;

public class dgm$486 extends GeneratedMetaMethod {
    public dgm$486(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // The exponent must already be an Integer here, because no coercion runs on the invoke
        // path.
        return DefaultGroovyMethods.power((BigDecimal) object, (Integer) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // getParameterTypes()[0].coerceArgument converts just the exponent, and then it is cast to
        // Integer. The receiver is cast to BigDecimal as is.
        return DefaultGroovyMethods.power((BigDecimal) object, (Integer) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }
    /**
     * This returns true for a null types array. Otherwise it checks only that the first argument
     * class fits the declared exponent type.
     */
    public boolean isValidMethod(Class[] arguments) {
        if (arguments == null) return true;
        return getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}
