/*
 * Exposes the no-argument reverse on an Iterator receiver and returns whatever
 * DefaultGroovyMethods.reverse yields for it. Both entry points make the same call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$528 extends GeneratedMetaMethod {
    public dgm$528(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The Iterator cast is unchecked, so a receiver that is only Iterable, not an Iterator
        // itself, throws ClassCastException.
        return DefaultGroovyMethods.reverse((Iterator)object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion of the argument array runs here, but the call depends only on the receiver.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.reverse((Iterator)object);
    }
}
