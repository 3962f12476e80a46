/*
 * Routes collectEntries for a Map receiver and a Closure. In the Groovy library, the Closure turns
 * each entry into a key and value for a new map; for example, doubling each value maps a to 1 into
 * a to 2. doMethodInvoke coerces the argument before casting.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$77 extends GeneratedMetaMethod {
    public dgm$77(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.collectEntries((Map) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.collectEntries((Map) object, (Closure) argumentsCopy[0]);
    }
}
