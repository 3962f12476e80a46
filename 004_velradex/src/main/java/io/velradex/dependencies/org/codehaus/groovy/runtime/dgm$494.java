/*
 * Prints the receiver itself to a PrintWriter given as the argument, which is the reverse of the
 * PrintWriter-receiver variant. Both entry points return null because print returns nothing.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.PrintWriter;

public class dgm$494 extends GeneratedMetaMethod {
    public dgm$494(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // Here args[0] is the destination writer, not the value. The receiver object is what gets
        // printed.
        DefaultGroovyMethods.print(object, (PrintWriter) args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs on the writer argument before it is cast to PrintWriter.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.print(object, (PrintWriter) argumentArray[0]);
        return null;
    }

}
