/*
 * Wraps a List through withLazyDefault. In the Groovy library, an out-of-range read grows the
 * list, leaves the skipped slots null, and calls the Closure only for the index actually read.
 * doMethodInvoke coerces the argument before casting, and invoke does not.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$765 extends GeneratedMetaMethod {
    public dgm$765(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.withLazyDefault((List) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.withLazyDefault((List) object, (Closure) argumentsCopy[0]);
    }
}
