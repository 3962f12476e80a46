/*
 * Exposes rightShiftUnsigned with Number for both receiver and argument, in the same shape as
 * dgm$534. doMethodInvoke coerces only the single argument through the first parameter type, and
 * isValidMethod accepts argument classes assignable to it.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$535 extends GeneratedMetaMethod {
    public dgm$535(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Both casts are unchecked, so a non-Number receiver or argument throws
        // ClassCastException.
        return DefaultGroovyMethods.rightShiftUnsigned((Number)object, (Number)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion touches only argumentArray[0], so the array must hold at least one entry or an
        // ArrayIndexOutOfBoundsException follows.
        return DefaultGroovyMethods.rightShiftUnsigned((Number)object, (Number)getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }

    /**
     * A null class array returns true without inspection. Otherwise the match depends only on
     * whether the first parameter type is assignable from argumentArray[0].
     */
    public boolean isValidMethod(Class[] argumentArray) {
        if (argumentArray == null) return true;
        return getParameterTypes()[0].isAssignableFrom(argumentArray[0]);
    }
}
