/*
 * Binds inject on a Collection receiver, with an untyped first argument and a Closure second, to
 * DefaultGroovyMethods.inject as a GeneratedMetaMethod.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$338 extends GeneratedMetaMethod{
    public dgm$338(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Only args[1] is cast, so args[0] may be any object, null included, because it is passed
     * through as Object.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.inject((java.util.Collection) object, args[0], (io.velradex.dependencies.groovy.lang.Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.inject((java.util.Collection) object, arguments[0], (io.velradex.dependencies.groovy.lang.Closure) arguments[1]);
    }
}
