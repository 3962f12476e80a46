/*
 * Routes clearTime for a java.sql.Date receiver. In the Groovy library, clearTime zeroes the hour,
 * minute, second and millisecond and returns the receiver. The call takes no arguments, so both
 * entry points differ only in running coerceArgumentsToClasses.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.sql.Date;

public class dgm$770 extends GeneratedMetaMethod {
    public dgm$770(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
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
