/*
 * Routes xor for a Number receiver and a Number argument. For example, 5 xor 3 takes 101 and 011
 * and gives 110, which is 6.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$768 extends GeneratedMetaMethod {
    public dgm$768(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.xor((Number) object, (Number) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        // Only the first argument is coerced, through the CachedClass of the first declared
        // parameter, rather than the whole array.
        Object argument = getParameterTypes()[0].coerceArgument(arguments[0]);
        return DefaultGroovyMethods.xor((Number) object, (Number) argument);
    }

    /**
     * A null type array is accepted. Otherwise the call is accepted only when the first argument
     * type fits the first parameter.
     */
    public boolean isValidMethod(Class[] argumentTypes) {
        if (argumentTypes == null) return true;
        CachedClass paramTypeFirst = getParameterTypes()[0];
        if (paramTypeFirst.isAssignableFrom(argumentTypes[0])) return true;
        return false;
    }
}
