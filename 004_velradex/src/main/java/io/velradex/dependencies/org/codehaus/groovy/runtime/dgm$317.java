/*
 * Exposes DefaultGroovyMethods.groupEntriesBy for a Map receiver and one Closure argument as a
 * GeneratedMetaMethod, with two entry points that differ only in argument coercion.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$317 extends GeneratedMetaMethod {
    public dgm$317(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.groupEntriesBy((java.util.Map) object, (io.velradex.dependencies.groovy.lang.Closure) args[0]);
    }

    /**
     * Arguments pass through the inherited coerceArgumentsToClasses first, but the receiver is
     * cast to Map unchanged, so a non-Map receiver still throws ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.groupEntriesBy((java.util.Map) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}
