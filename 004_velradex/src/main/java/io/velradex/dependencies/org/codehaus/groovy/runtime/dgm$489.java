/*
 * Returns the character before the receiver through DefaultGroovyMethods.previous. For example,
 * 'b' gives 'a'.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$489 extends GeneratedMetaMethod {
    public dgm$489(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // previous takes no argument, so args is ignored and only the Character cast can fail.
        return DefaultGroovyMethods.previous((Character) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is never used, because the call needs only the receiver.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.previous((Character) object);
    }

}
