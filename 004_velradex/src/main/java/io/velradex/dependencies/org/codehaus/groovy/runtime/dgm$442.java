/*
 * Wraps DefaultGroovyMethods.multiply for a BigDecimal receiver and a Double argument. It coerces
 * only that argument, through its parameter type, and narrows which argument classes count as
 * valid.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigDecimal;

public class dgm$442 extends GeneratedMetaMethod {

    public dgm$442(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.multiply((BigDecimal) object, (Double) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
       // Uses the first parameter type's coerceArgument, then casts the result to Double. The
       // receiver is cast with no conversion.
       return  DefaultGroovyMethods.multiply((BigDecimal) object, (Double) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }


    /**
     * Passes on a null array. Otherwise, the first parameter type must accept the class of the
     * first argument.
     */
    public boolean isValidMethod(Class[] arguments) {
        return arguments == null || getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }

}
