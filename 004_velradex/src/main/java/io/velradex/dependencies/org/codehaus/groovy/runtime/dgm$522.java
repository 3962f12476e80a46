/*
 * Exposes respondsTo with a single String argument. The receiver is passed without a cast, so this
 * meta method applies to any receiver type. invoke casts args[0] directly, while doMethodInvoke
 * coerces first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$522 extends GeneratedMetaMethod {
    public dgm$522(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // A non-String first argument throws ClassCastException here; a null value passes the cast
        // unchanged.
        return DefaultGroovyMethods.respondsTo(object, (String)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.respondsTo(object, (String)coercedArgumentArray[0]);
    }
}
