/*
 * Exposes IOGroovyMethods.newReader on an InputStream receiver as a meta method; both entry points
 * return that call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$850 extends GeneratedMetaMethod {

    public dgm$850(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Only unchecked exceptions can arise here, so no try block is needed; a wrong receiver
        // type raises ClassCastException.
        return IOGroovyMethods.newReader((InputStream) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return IOGroovyMethods.newReader((InputStream) object);
    }
}
