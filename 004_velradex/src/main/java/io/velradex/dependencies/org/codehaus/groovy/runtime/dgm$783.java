/*
 * Lets the meta-method machinery call DateGroovyMethods.getDateTimeString on a Date receiver with
 * no arguments, and returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;

public class dgm$783 extends GeneratedMetaMethod {
    public dgm$783(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Only the receiver is passed to the call, and nothing is read from args. A receiver that is
     * not a Date throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DateGroovyMethods.getDateTimeString((Date) object);
        }

    /**
     * The coerced argument array is not passed to the call.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.getDateTimeString((Date) object);
    }
}
