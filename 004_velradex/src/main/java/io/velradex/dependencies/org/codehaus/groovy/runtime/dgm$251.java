/*
 * Slices a char array by an ObjectRange: the receiver is cast to char[], the first argument to
 * ObjectRange, and both go to DefaultGroovyMethods.getAt.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.ObjectRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;

public class dgm$251 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$251(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The ObjectRange cast binds this entry to that overload; other range types throw
        // ClassCastException.
        return DefaultGroovyMethods.getAt((char[]) object, (ObjectRange) args[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only the coercion step distinguishes this path from invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((char[]) object, (ObjectRange) argumentArray[0]);
    }
}
