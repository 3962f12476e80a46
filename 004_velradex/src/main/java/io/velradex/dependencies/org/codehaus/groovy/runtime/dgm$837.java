/*
 * Exposes IOGroovyMethods.iterator on an InputStream receiver as a meta method, returning that
 * call's iterator from both entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$837 extends GeneratedMetaMethod {

    public dgm$837(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return IOGroovyMethods.iterator((InputStream) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first, as on every doMethodInvoke here; the forwarded call reads only the
        // receiver.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return IOGroovyMethods.iterator((InputStream) object);
    }
}
