/*
 * Adapts inject on an Iterator receiver with an untyped first argument and a Closure to
 * DefaultGroovyMethods.inject.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$339 extends GeneratedMetaMethod{
    public dgm$339(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.inject((java.util.Iterator) object, args[0], (io.velradex.dependencies.groovy.lang.Closure) args[1]);
    }

    /**
     * Both argument positions are read from the coerced array, so a receiver that is not an
     * Iterator, or a second argument that is not a Closure, throws ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.inject((java.util.Iterator) object, arguments[0], (io.velradex.dependencies.groovy.lang.Closure) arguments[1]);
    }
}
