/*
 * Dispatches respondsTo like the one-argument form, but adds a second argument cast to Object[]
 * and forwards both to the three-parameter overload.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$523 extends GeneratedMetaMethod {
    public dgm$523(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Both casts are unchecked, and args must hold at least two entries or an
        // ArrayIndexOutOfBoundsException follows.
        return DefaultGroovyMethods.respondsTo(object, (String)args[0], (Object[])args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs before the casts, so the second value reaches the Object[] cast already
        // adapted to its declared parameter type.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.respondsTo(object, (String)coercedArgumentArray[0], (Object[])coercedArgumentArray[1]);
    }
}
