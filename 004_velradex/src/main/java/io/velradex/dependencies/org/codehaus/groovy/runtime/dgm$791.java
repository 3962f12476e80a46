/*
 * Lets the meta-method machinery call DateGroovyMethods.next on a Calendar receiver with no
 * arguments, and returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Calendar;

public class dgm$791 extends GeneratedMetaMethod {
    public dgm$791(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Only the receiver is passed, and a receiver that is not a Calendar throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DateGroovyMethods.next((Calendar) object);
        }

    /**
     * The coerced argument array is not passed to the call.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.next((Calendar) object);
    }
}
