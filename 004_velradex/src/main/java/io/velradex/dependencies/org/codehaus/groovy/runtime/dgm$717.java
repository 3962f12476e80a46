/*
 * Exposes DefaultGroovyMethods.toUnique for an Iterator receiver with one Closure argument. Both
 * entry points cast the receiver to Iterator and the first argument to Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$717 extends GeneratedMetaMethod {
    public dgm$717(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Reads args[0] without coercion, so it must already be a Closure. An empty args array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((Iterator)object, (Closure)args[0]);
    }

    /**
     * Coerces arguments before casting, then calls the same Iterator and Closure overload as
     * invoke. A receiver that is not an Iterator throws ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((Iterator)object, (Closure)argumentArray[0]);
    }
}
