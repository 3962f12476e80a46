/*
 * Routes withIndex for an Iterator receiver with no arguments. In the Groovy library, this pairs
 * each element with its index counted from 0; for example, elements a and b give a with 0 and b
 * with 1. Both entry points cast the receiver only.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$761 extends GeneratedMetaMethod {
    public dgm$761(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.withIndex((Iterator) object);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.withIndex((Iterator) object);
    }
}
