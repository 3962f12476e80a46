/*
 * Wraps a List through withDefault. In the Groovy library, this yields a list whose reads at
 * indices past the end take values from the Closure, which receives the index. invoke casts the
 * raw arguments, and doMethodInvoke coerces them first. A non-List receiver fails with
 * ClassCastException.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$758 extends GeneratedMetaMethod {
    public dgm$758(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.withDefault((List) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.withDefault((List) object, (Closure) argumentsCopy[0]);
    }
}
