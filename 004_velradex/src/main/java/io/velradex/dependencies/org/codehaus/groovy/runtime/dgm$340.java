/*
 * Routes inject on a Map receiver, with an untyped first argument and a Closure second, to
 * DefaultGroovyMethods.inject via the GeneratedMetaMethod entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$340 extends GeneratedMetaMethod{
    public dgm$340(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * invoke uses args exactly as received, while doMethodInvoke first replaces them with the
     * result of coerceArgumentsToClasses; both then cast the receiver to Map and args[1] to
     * Closure.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.inject((java.util.Map) object, args[0], (io.velradex.dependencies.groovy.lang.Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.inject((java.util.Map) object, arguments[0], (io.velradex.dependencies.groovy.lang.Closure) arguments[1]);
    }
}
