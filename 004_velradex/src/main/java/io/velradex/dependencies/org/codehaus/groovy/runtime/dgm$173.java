/*
 * Passes an Iterator receiver and a Closure to DefaultGroovyMethods.eachWithIndex, and both entry
 * points return its result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$173 extends GeneratedMetaMethod {

    public dgm$173(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The Iterator cast picks that overload. An empty arguments array throws
     * ArrayIndexOutOfBoundsException before the call.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.eachWithIndex(
            (Iterator) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Only this entry point coerces the arguments before reading the Closure from index 0.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.eachWithIndex(
            (Iterator) object,
            (Closure) argumentArray[0]
        );
    }
}
