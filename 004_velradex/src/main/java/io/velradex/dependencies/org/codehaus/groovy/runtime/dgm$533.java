/*
 * Exposes reverseEach on a Map receiver with a Closure argument. The receiver is cast to Map and
 * the first argument to Closure, and the call's result is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$533 extends GeneratedMetaMethod {
    public dgm$533(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Both casts are unchecked, so a non-Map receiver or a non-Closure argument throws
        // ClassCastException before iteration starts.
        return DefaultGroovyMethods.reverseEach((Map)object, (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are coerced to the declared parameter types before the Closure cast reads the
        // first entry.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.reverseEach((Map)object, (Closure)coercedArgumentArray[0]);
    }
}
