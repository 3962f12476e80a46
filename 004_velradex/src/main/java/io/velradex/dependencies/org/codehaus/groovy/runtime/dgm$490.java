/*
 * Returns the number before the receiver through DefaultGroovyMethods.previous, so 5 gives 4. A
 * receiver of any Number subtype is accepted.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$490 extends GeneratedMetaMethod {
    public dgm$490(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // previous reads no arguments, so args may be empty.
        return DefaultGroovyMethods.previous((Number) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is discarded, because previous uses only the receiver.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.previous((Number) object);
    }

}
