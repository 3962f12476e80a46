/*
 * Exposes DefaultGroovyMethods.toSet for an Enumeration receiver through the GeneratedMetaMethod
 * calling shape of an Object receiver plus an Object[] of arguments. Both entry points cast the
 * receiver and pass it on; neither reads the arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Enumeration;

public class dgm$678 extends GeneratedMetaMethod {

    public dgm$678(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {

        return DefaultGroovyMethods.toSet((Enumeration)object);
    }

    /**
     * Coerces arguments through the superclass first; a receiver that does not implement
     * Enumeration fails the cast with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSet((Enumeration)object);
    }
}
