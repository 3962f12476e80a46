/*
 * Wraps DefaultGroovyMethods.getAt for a short[] receiver indexed by an ObjectRange as a
 * GeneratedMetaMethod. Both entry points cast the receiver and the first argument, and the static
 * ObjectRange type picks the matching overload.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$276 extends GeneratedMetaMethod {
    public dgm$276(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((short[]) object, (io.velradex.dependencies.groovy.lang.ObjectRange) args[0]);
    }

    /**
     * The inherited coercion runs before the cast. An empty argument array throws
     * ArrayIndexOutOfBoundsException at index 0.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((short[]) object, (io.velradex.dependencies.groovy.lang.ObjectRange) argumentArray[0]);
    }

}
