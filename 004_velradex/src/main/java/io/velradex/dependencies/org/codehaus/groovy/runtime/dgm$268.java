/*
 * Wraps DefaultGroovyMethods.getAt for a long[] receiver indexed by a Range as a
 * GeneratedMetaMethod. The Range cast binds the broad overload, while IntRange and ObjectRange
 * arguments have their own wrapper classes.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$268 extends GeneratedMetaMethod {
    public dgm$268(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((long[]) object, (io.velradex.dependencies.groovy.lang.Range) args[0]);
    }

    /**
     * The arguments are coerced first. An empty array fails at argumentArray[0] with
     * ArrayIndexOutOfBoundsException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((long[]) object, (io.velradex.dependencies.groovy.lang.Range) argumentArray[0]);
    }

}
