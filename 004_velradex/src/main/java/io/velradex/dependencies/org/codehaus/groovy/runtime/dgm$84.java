/*
 * Exposes DefaultGroovyMethods.collectMany on a Map receiver with a Collection and a Closure as a
 * meta method, returning that call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.Map;

public class dgm$84 extends GeneratedMetaMethod {

    public dgm$84(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // arguments[0] must cast to Collection and arguments[1] to Closure; an array shorter than
        // two raises ArrayIndexOutOfBoundsException, which propagates directly since no try block
        // is present.
        return io.velradex.dependencies.org.codehaus.groovy.runtime.DefaultGroovyMethods.collectMany((Map) object, (Collection) arguments[0], (Closure) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion happens before both casts.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return io.velradex.dependencies.org.codehaus.groovy.runtime.DefaultGroovyMethods.collectMany((Map) object, (Collection) argumentArray[0], (Closure) argumentArray[1]);
    }
}
