/*
 * Exposes reverseEach on an Object[] receiver with a Closure argument. invoke casts the raw
 * argument, while doMethodInvoke casts the coerced one, and each returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$531 extends GeneratedMetaMethod {
    public dgm$531(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Both casts are unchecked: a primitive array receiver or a non-Closure argument throws
        // ClassCastException.
        return DefaultGroovyMethods.reverseEach((Object[])object, (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are adapted to the declared parameter types before the first entry is cast to
        // Closure.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.reverseEach((Object[])object, (Closure)coercedArgumentArray[0]);
    }
}
