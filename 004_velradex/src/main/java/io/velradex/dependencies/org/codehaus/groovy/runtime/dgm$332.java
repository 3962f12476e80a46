/*
 * Connects init on a SortedSet receiver to DefaultGroovyMethods.init through the
 * GeneratedMetaMethod interface, with no arguments beyond the receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$332 extends GeneratedMetaMethod{
    public dgm$332(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.init((java.util.SortedSet) object);
    }

    /**
     * Argument coercion runs but its output is not used, so only the receiver, cast to SortedSet,
     * reaches init.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.init((java.util.SortedSet) object);
    }
}
