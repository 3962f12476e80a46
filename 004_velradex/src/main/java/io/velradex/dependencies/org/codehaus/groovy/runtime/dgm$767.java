/*
 * Routes xor for a Boolean receiver and one Boolean argument. For example, true with false gives
 * true, while true with true gives false. invoke casts the raw arguments, and doMethodInvoke
 * coerces them first; non-Boolean values fail with ClassCastException.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$767 extends GeneratedMetaMethod {
    public dgm$767(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.xor((Boolean) object, (Boolean) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.xor((Boolean) object, (Boolean) argumentsCopy[0]);
    }
}
