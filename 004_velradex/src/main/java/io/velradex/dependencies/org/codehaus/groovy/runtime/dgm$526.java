/*
 * Exposes the no-argument reverse on an Object[] receiver. The receiver cast is the only
 * conversion, and both entry points return the call's result as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$526 extends GeneratedMetaMethod {
    public dgm$526(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // A primitive array receiver, such as an int[], is not an Object[] and fails this cast
        // with ClassCastException.
        return DefaultGroovyMethods.reverse((Object[])object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The argument array goes through coercion as in the other entry points, but the call
        // itself takes only the receiver.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.reverse((Object[])object);
    }
}
