/*
 * Exposes rightShift with Number for both receiver and argument. Unlike the forms that call
 * coerceArgumentsToClasses, doMethodInvoke coerces only the single argument, using the first
 * parameter type's coerceArgument. isValidMethod narrows matching by that same parameter type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$534 extends GeneratedMetaMethod {
    public dgm$534(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Both values are cast to Number without checks, so a String argument throws
        // ClassCastException.
        return DefaultGroovyMethods.rightShift((Number)object, (Number)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only argumentArray[0] is coerced, so no new array is built; a missing argument throws
        // ArrayIndexOutOfBoundsException.
        return DefaultGroovyMethods.rightShift((Number)object, (Number)getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }

    /**
     * A null class array counts as a match. Otherwise only the first class is tested, so an
     * Integer argument class passes when the first parameter type is Number.
     */
    public boolean isValidMethod(Class[] argumentArray) {
        if (argumentArray == null) return true;
        return getParameterTypes()[0].isAssignableFrom(argumentArray[0]);
    }
}
