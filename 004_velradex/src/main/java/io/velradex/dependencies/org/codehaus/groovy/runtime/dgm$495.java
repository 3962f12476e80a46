/*
 * Prints a value with an arbitrary Object receiver through DefaultGroovyMethods.print. Neither
 * operand is cast, so any receiver type matches here, and null is always returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$495 extends GeneratedMetaMethod {
    public dgm$495(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // Both the receiver and args[0] are passed as plain Objects, so no cast can fail on this
        // path.
        DefaultGroovyMethods.print(object, args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The value is coerced to its declared parameter class before printing.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.print(object, argumentArray[0]);
        return null;
    }

}
