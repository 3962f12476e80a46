/*
 * Wraps DefaultGroovyMethods.getAt for a ListWithDefault receiver indexed by a general Range as a
 * GeneratedMetaMethod. Both entry points cast the receiver and the first argument, then delegate,
 * and the static Range type binds the broad overload even for an EmptyRange argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$284 extends GeneratedMetaMethod {
    public dgm$284(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((io.velradex.dependencies.groovy.lang.ListWithDefault) object, (io.velradex.dependencies.groovy.lang.Range) args[0]);
    }

    /**
     * The inherited coercion runs on the arguments first. An empty argument array throws
     * ArrayIndexOutOfBoundsException at index 0.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((io.velradex.dependencies.groovy.lang.ListWithDefault) object, (io.velradex.dependencies.groovy.lang.Range) argumentArray[0]);
    }

}
