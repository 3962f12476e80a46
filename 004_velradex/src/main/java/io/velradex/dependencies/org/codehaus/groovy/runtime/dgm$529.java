/*
 * Exposes the no-argument reverse on a List receiver. The List cast is the only conversion, and
 * both entry points return the call's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$529 extends GeneratedMetaMethod {
    public dgm$529(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a List, such as a Set, fails this cast with ClassCastException.
        return DefaultGroovyMethods.reverse((List)object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs as in the other entry points, but only the receiver is passed on.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.reverse((List)object);
    }
}
