/*
 * Maps a no-argument init call on an Object[] receiver to DefaultGroovyMethods.init, exposed
 * through the GeneratedMetaMethod entry points invoke and doMethodInvoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$328 extends GeneratedMetaMethod{
    public dgm$328(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.init((java.lang.Object[]) object);
    }

    /**
     * The coerced arguments are discarded, because this init call uses only the receiver, cast to
     * Object[].
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.init((java.lang.Object[]) object);
    }
}
