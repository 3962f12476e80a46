/*
 * Exposes IOGroovyMethods.iterator on a DataInputStream receiver as a meta method; both entry
 * points return the iterator from that call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.DataInputStream;

public class dgm$836 extends GeneratedMetaMethod {

    public dgm$836(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // No try block here: the cast and the call can fail only with unchecked exceptions, which
        // propagate directly.
        return IOGroovyMethods.iterator((DataInputStream) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return IOGroovyMethods.iterator((DataInputStream) object);
    }
}
