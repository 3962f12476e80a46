/*
 * Bridges a meta-method call to DefaultGroovyMethods.collectNested(Iterable, Collection, Closure).
 * The receiver is cast to Iterable, and array entries 0 and 1 are cast to Collection and Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$88 extends GeneratedMetaMethod {

    public dgm$88(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
         // There is no try block, so any exception from a failed cast or from the delegate
         // propagates as thrown.
         return DefaultGroovyMethods.collectNested((java.lang.Iterable) object, (java.util.Collection) args[0], (io.velradex.dependencies.groovy.lang.Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        // Both entries are read from the coerced array, not from args.
        Object[] array = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.collectNested((java.lang.Iterable) object, (java.util.Collection) array[0], (io.velradex.dependencies.groovy.lang.Closure) array[1]);
    }
}
