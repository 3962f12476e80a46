/*
 * Maps a no-argument head call on an Object[] receiver to DefaultGroovyMethods.head, wrapping it
 * as a GeneratedMetaMethod.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$319 extends GeneratedMetaMethod{
    public dgm$319(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.head((java.lang.Object[]) object);
    }

    /**
     * coerceArgumentsToClasses is still called, but its result is discarded because this head call
     * takes nothing beyond the receiver.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.head((java.lang.Object[]) object);
    }
}
