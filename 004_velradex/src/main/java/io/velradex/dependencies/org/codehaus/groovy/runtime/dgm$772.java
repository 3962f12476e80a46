/*
 * Routes clearTime for a java.util.Date receiver. In the Groovy library, clearTime zeroes the time
 * of day and returns the receiver. The call takes no arguments, and both entry points cast only
 * the receiver before delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;

public class dgm$772 extends GeneratedMetaMethod {
    public dgm$772(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DateGroovyMethods.clearTime((Date) object);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        coerceArgumentsToClasses(arguments);
        return DateGroovyMethods.clearTime((Date) object);
    }
}
