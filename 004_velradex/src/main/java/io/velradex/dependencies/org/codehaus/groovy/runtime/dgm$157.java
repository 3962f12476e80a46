/*
 * Exposes DefaultGroovyMethods.dump for any receiver, taking no arguments, and passes its result
 * back to the caller unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$157 extends GeneratedMetaMethod {

    public dgm$157(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Passes the receiver as a plain Object, so no cast is needed and args is not read.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dump(object);

    }

    /**
     * Still runs coerceArgumentsToClasses on the array, but dump takes only the receiver, so the
     * coerced values go unused.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dump(object);
    }
}
