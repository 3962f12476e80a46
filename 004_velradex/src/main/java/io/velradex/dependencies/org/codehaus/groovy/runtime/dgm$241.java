/*
 * Maps a lookup by String onto any receiver: both entry points pass the object uncast, together
 * with the first argument cast to String, to DefaultGroovyMethods.getAt.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;

public class dgm$241 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$241(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Only the argument is cast; a first argument that is not a String throws
        // ClassCastException, while the receiver may be of any type.
        return DefaultGroovyMethods.getAt(object, (String) args[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt(object, (String) argumentArray[0]);
    }
}
