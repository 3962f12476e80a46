/*
 * Raises any Number to any Number exponent through DefaultGroovyMethods.power. For example, 2 and
 * 3 give 8.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$485 extends GeneratedMetaMethod {
    public dgm$485(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // Both operands are cast only to Number, so boxed ints, doubles and big numbers all reach
        // the same overload.
        return DefaultGroovyMethods.power((Number) object, (Number) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only the exponent is coerced to the declared parameter class before the call, while the
        // receiver is cast directly.
        return DefaultGroovyMethods.power((Number) object, (Number) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }
    /**
     * A null array counts as valid. Otherwise only arguments[0] is tested against the declared
     * parameter type.
     */
    public boolean isValidMethod(Class[] arguments) {
        if (arguments == null) return true;
        return getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}
