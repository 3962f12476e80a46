/*
 * Exposes DefaultGroovyMethods.mod for two Numbers. It coerces just the first argument through
 * that argument's own parameter type, and it overrides the validity check.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$438 extends GeneratedMetaMethod {

    public dgm$438(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.mod((Number) object, (Number) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
       // Only element zero is coerced, and no other element is ever read.
       return  DefaultGroovyMethods.mod((Number) object, (Number) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }


    /**
     * A null arguments array counts as valid. Otherwise, the first parameter type must accept the
     * class of the first argument.
     */
    public boolean isValidMethod(Class[] arguments) {
        return arguments == null || getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }

}
