/*
 * Binds groupBy on a Map receiver with a single Closure argument to DefaultGroovyMethods.groupBy,
 * exposing it as a GeneratedMetaMethod whose invoke and doMethodInvoke make the same call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$315 extends GeneratedMetaMethod{
    public dgm$315(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casts are done without conversion, so a receiver that is not a Map, or a first argument that
     * is not a Closure, throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.groupBy((java.util.Map) object, (io.velradex.dependencies.groovy.lang.Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.groupBy((java.util.Map) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}
