/*
 * Wraps a Map through withDefault. In the Groovy library, looking up a missing key calls the
 * Closure with that key and stores the result under it. invoke casts the raw arguments, and
 * doMethodInvoke coerces them first. A non-Map receiver fails with ClassCastException.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$759 extends GeneratedMetaMethod {
    public dgm$759(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.withDefault((Map) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.withDefault((Map) object, (Closure) argumentsCopy[0]);
    }
}
