/*
 * Exposes bitwiseNegate on a Number receiver with no arguments. Both entry points return the
 * call's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$54 extends GeneratedMetaMethod {
    public dgm$54(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver cast is unchecked, so a non-Number receiver throws ClassCastException
        // before the call.
        return DefaultGroovyMethods.bitwiseNegate((Number)object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The argument array is coerced, but only the receiver is passed to bitwiseNegate.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.bitwiseNegate((Number)object);
    }
}
