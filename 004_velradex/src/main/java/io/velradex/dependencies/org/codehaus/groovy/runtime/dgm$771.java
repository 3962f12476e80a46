/*
 * Routes clearTime for a Calendar receiver. In the Groovy library, clearTime sets the Calendar's
 * time-of-day fields to zero and returns it. The call takes no arguments, so only the receiver
 * cast matters; a non-Calendar receiver fails with ClassCastException.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Calendar;

public class dgm$771 extends GeneratedMetaMethod {
    public dgm$771(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DateGroovyMethods.clearTime((Calendar) object);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        coerceArgumentsToClasses(arguments);
        return DateGroovyMethods.clearTime((Calendar) object);
    }
}
