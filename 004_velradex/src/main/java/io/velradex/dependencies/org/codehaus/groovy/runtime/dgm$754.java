/*
 * Routes use with a single Object array argument to DefaultGroovyMethods and returns its result.
 * The whole array arrives as the first argument. In the Groovy library it holds category classes
 * followed by the closure to run under them. doMethodInvoke coerces before casting.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$754 extends GeneratedMetaMethod {
    public dgm$754(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.use(object, (Object[]) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.use(object, (Object[]) argumentsCopy[0]);
    }
}
