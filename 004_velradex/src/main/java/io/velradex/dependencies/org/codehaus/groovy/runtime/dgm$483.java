/*
 * Raises an Integer to an Integer exponent through DefaultGroovyMethods.power. For example, 2 and
 * 10 give 1024.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$483 extends GeneratedMetaMethod {
    public dgm$483(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.power((Integer) object, (Integer) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only parameter 0 is coerced, through its CachedClass, instead of converting the whole
        // array. The cast then expects an Integer.
        return DefaultGroovyMethods.power((Integer) object, (Integer) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }
    /**
     * A null argument-type array is accepted as valid. Otherwise only the first type is checked
     * for assignability to the declared parameter.
     */
    public boolean isValidMethod(Class[] arguments) {
        if (arguments == null) return true;
        return getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}
