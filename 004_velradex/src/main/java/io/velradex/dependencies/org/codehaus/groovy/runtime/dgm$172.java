/*
 * Forwards a Collection receiver and a Closure to DefaultGroovyMethods.eachWithIndex and returns
 * its result; both entry points share the same cast-and-call shape.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$172 extends GeneratedMetaMethod {

    public dgm$172(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The Collection cast selects that overload at compile time. A receiver that is not a
     * Collection throws ClassCastException before eachWithIndex runs.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.eachWithIndex(
            (Collection) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // The result of coerceArgumentsToClasses replaces argumentArray, and the Closure is read
        // from it.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.eachWithIndex(
            (Collection) object,
            (Closure) argumentArray[0]
        );
    }
}
