/*
 * Routes with to DefaultGroovyMethods for a receiver of any type. In the Groovy library, the lone
 * Closure runs with the receiver as its delegate and parameter, and the Closure's result becomes
 * the return value. doMethodInvoke coerces the argument before casting it.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$757 extends GeneratedMetaMethod {
    public dgm$757(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.with(object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.with(object, (Closure) argumentsCopy[0]);
    }
}
