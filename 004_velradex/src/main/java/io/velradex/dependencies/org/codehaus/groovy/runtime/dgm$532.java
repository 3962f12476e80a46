/*
 * Exposes reverseEach on a List receiver with a Closure argument. It has the same shape as the
 * Object[] and Map variants, differing only in the receiver cast, and returns the call's result
 * unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$532 extends GeneratedMetaMethod {
    public dgm$532(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a List, or a first argument that is not a Closure, throws
        // ClassCastException here.
        return DefaultGroovyMethods.reverseEach((List)object, (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are coerced to the declared parameter types first, so the Closure cast applies
        // to the adapted value.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.reverseEach((List)object, (Closure)coercedArgumentArray[0]);
    }
}
