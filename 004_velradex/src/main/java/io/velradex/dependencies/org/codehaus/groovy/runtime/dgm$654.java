/*
 * Exposes DefaultGroovyMethods.toList for an int[] receiver through the GeneratedMetaMethod
 * calling shape of an Object receiver plus an Object[] of arguments. Both entry points cast the
 * receiver and pass it on; neither reads the arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$654 extends GeneratedMetaMethod {

    public dgm$654(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {

        return DefaultGroovyMethods.toList((int[])object);
    }

    /**
     * Runs the superclass argument coercion first; a receiver that is not an int[] fails the cast
     * with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toList((int[])object);
    }
}
