/*
 * Exposes DefaultGroovyMethods.collectMany on an object-array receiver with a Closure argument as
 * a meta method, returning that call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$85 extends GeneratedMetaMethod {

    public dgm$85(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The receiver must cast to Object[], so primitive arrays fail with ClassCastException;
        // arguments[0] must cast to Closure.
        return io.velradex.dependencies.org.codehaus.groovy.runtime.DefaultGroovyMethods.collectMany((Object[]) object, (Closure) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion happens before the Closure cast.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return io.velradex.dependencies.org.codehaus.groovy.runtime.DefaultGroovyMethods.collectMany((Object[]) object, (Closure) argumentArray[0]);
    }
}
