/*
 * Binds upto to a BigDecimal receiver, with a Number end value and a Closure. In the Groovy
 * library, the Closure is called with each value from the receiver up to the end. Both entry
 * points return null. doMethodInvoke coerces the arguments before casting them, and invoke does
 * not.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigDecimal;

public class dgm$751 extends GeneratedMetaMethod {
    public dgm$751(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.upto((BigDecimal) object, (Number) args[0], (Closure) args[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        DefaultGroovyMethods.upto((BigDecimal) object, (Number) argumentsCopy[0], (Closure) argumentsCopy[1]);
        return null;
    }
}
