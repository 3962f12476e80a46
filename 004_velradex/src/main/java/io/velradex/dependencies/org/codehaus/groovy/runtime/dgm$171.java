/*
 * Forwards a receiver of any type, uncast, with a Closure argument to
 * DefaultGroovyMethods.eachWithIndex, and returns the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$171 extends GeneratedMetaMethod {

    public dgm$171(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The receiver is passed as Object, so Java binds the Object-typed overload of eachWithIndex
     * and no receiver cast can fail.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.eachWithIndex(
            object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Coerces the arguments first, while the receiver is forwarded unchanged.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.eachWithIndex(
            object,
            (Closure) argumentArray[0]
        );
    }
}
