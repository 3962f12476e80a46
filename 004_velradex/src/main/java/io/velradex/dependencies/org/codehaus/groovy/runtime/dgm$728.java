/*
 * Exposes DefaultGroovyMethods.unaryMinus for Number receivers with no arguments. Both entry
 * points cast the receiver to Number and return the delegate's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$728 extends GeneratedMetaMethod {
    public dgm$728(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Any Number subclass passes the cast; a non-numeric receiver such as a String throws
     * ClassCastException. No call argument is read.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.unaryMinus((Number)object);
    }

    /**
     * Coerces arguments, then delegates exactly as invoke does.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.unaryMinus((Number)object);
    }
}
