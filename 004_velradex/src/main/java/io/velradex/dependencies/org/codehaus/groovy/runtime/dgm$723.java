/*
 * Exposes DefaultGroovyMethods.transpose for List receivers with no arguments. Both entry points
 * cast the receiver to List before delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$723 extends GeneratedMetaMethod {
    public dgm$723(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No call argument is read; only the receiver matters. A non-List receiver, such as an array
     * of lists, throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.transpose((List)object);
    }

    /**
     * Coerces arguments, then delegates exactly as invoke does.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.transpose((List)object);
    }
}
