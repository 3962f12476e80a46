/*
 * Prints one value to a PrintStream receiver through DefaultGroovyMethods.print. Since print
 * returns nothing, each entry point returns null after the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.PrintStream;

public class dgm$492 extends GeneratedMetaMethod {
    public dgm$492(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // The receiver must be a PrintStream, or the cast throws ClassCastException before
        // anything is written.
        DefaultGroovyMethods.print((PrintStream) object, args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion of the single argument runs before the value is printed.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.print((PrintStream) object, argumentArray[0]);
        return null;
    }

}
