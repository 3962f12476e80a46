/*
 * Exposes asType on a Map receiver, with the first argument cast to the target Class. The value
 * returned by DefaultGroovyMethods.asType is handed back unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$53 extends GeneratedMetaMethod {
    public dgm$53(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // A first argument that is not a Class instance throws ClassCastException before asType
        // runs; both casts are unchecked.
        return DefaultGroovyMethods.asType((Map)object, (Class)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are coerced to the declared parameter types before the Class cast, so the
        // target type is read from the adapted array.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.asType((Map)object, (Class)coercedArgumentArray[0]);
    }
}
