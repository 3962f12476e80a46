/*
 * Routes withTraits for a receiver of any type with a Class array of traits. In the Groovy
 * library, this returns a proxy of the receiver that implements those traits. The whole array
 * arrives as the first argument, and doMethodInvoke coerces it before casting.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$766 extends GeneratedMetaMethod {
    public dgm$766(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.withTraits(object, (Class[]) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.withTraits(object, (Class[]) argumentsCopy[0]);
    }
}
