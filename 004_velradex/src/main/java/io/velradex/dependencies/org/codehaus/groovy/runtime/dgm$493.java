/*
 * Prints one value to a PrintWriter receiver through DefaultGroovyMethods.print. Because print
 * returns nothing, each entry point returns null once the write call completes.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.PrintWriter;

public class dgm$493 extends GeneratedMetaMethod {
    public dgm$493(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a PrintWriter throws ClassCastException here, before any output.
        DefaultGroovyMethods.print((PrintWriter) object, args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The argument is coerced to its declared class first, then printed.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.print((PrintWriter) object, argumentArray[0]);
        return null;
    }

}
