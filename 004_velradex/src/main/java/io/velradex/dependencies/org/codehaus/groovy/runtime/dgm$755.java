/*
 * Routes use with one category Class and a Closure to DefaultGroovyMethods and returns what that
 * call returns. In the Groovy library, that is the closure's result while the category is active.
 * invoke casts the raw arguments, whereas doMethodInvoke coerces them first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$755 extends GeneratedMetaMethod {
    public dgm$755(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.use(object, (Class) args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.use(object, (Class) argumentsCopy[0], (Closure) argumentsCopy[1]);
    }
}
