/*
 * Makes DefaultGroovyMethods.multiply callable for a BigDecimal receiver and a BigInteger
 * argument. The argument is converted by the first parameter type's coerceArgument, not by the
 * inherited whole-array coercion.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigDecimal;
import java.math.BigInteger;

public class dgm$443 extends GeneratedMetaMethod {

    public dgm$443(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.multiply((BigDecimal) object, (BigInteger) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
       // Only argumentArray[0] is coerced and cast to BigInteger. The receiver is cast without
       // conversion.
       return  DefaultGroovyMethods.multiply((BigDecimal) object, (BigInteger) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }


    /**
     * A null array skips the type check and is treated as valid.
     */
    public boolean isValidMethod(Class[] arguments) {
        return arguments == null || getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }

}
