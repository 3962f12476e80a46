/*
 * Routes use with a List of category classes and a Closure to DefaultGroovyMethods, so every
 * listed category applies while the Closure runs. If the first argument is not a List, the cast
 * fails with ClassCastException. doMethodInvoke coerces both arguments before casting, and invoke
 * does not.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$756 extends GeneratedMetaMethod {
    public dgm$756(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.use(object, (List) args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.use(object, (List) argumentsCopy[0], (Closure) argumentsCopy[1]);
    }
}
