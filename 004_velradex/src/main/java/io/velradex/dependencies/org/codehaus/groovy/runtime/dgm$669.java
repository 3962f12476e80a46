/*
 * Exposes DefaultGroovyMethods.toSet for a char[] receiver through the GeneratedMetaMethod calling
 * shape of an Object receiver plus an Object[] of arguments. Both entry points cast the receiver
 * and pass it on; neither reads the arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$669 extends GeneratedMetaMethod {

    public dgm$669(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {

        return DefaultGroovyMethods.toSet((char[])object);
    }

    /**
     * Coerces arguments through the superclass first; a String receiver is not a char[] and fails
     * with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSet((char[])object);
    }
}
