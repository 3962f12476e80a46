/*
 * Raises a Long to an Integer exponent through DefaultGroovyMethods.power. For example, 3L and 4
 * give 81.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$484 extends GeneratedMetaMethod {
    public dgm$484(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.power((Long) object, (Integer) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only the exponent is coerced, by the first declared parameter's CachedClass. A value
        // that is not an Integer afterwards fails the cast.
        return DefaultGroovyMethods.power((Long) object, (Integer) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }
    /**
     * A null types array returns true without checks. Otherwise the first argument class must be
     * assignable to the declared exponent type.
     */
    public boolean isValidMethod(Class[] arguments) {
        if (arguments == null) return true;
        return getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}
