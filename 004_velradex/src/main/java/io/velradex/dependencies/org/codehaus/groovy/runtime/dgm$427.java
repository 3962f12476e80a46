/*
 * Wraps DefaultGroovyMethods.minus for a Set receiver and one argument of any type. The argument
 * is passed as an Object, so Java chooses the Object overload at compile time.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$427 extends GeneratedMetaMethod {

    public dgm$427(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Returns whatever minus returns. A receiver that is not a Set throws ClassCastException here.
     */
    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((Set) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((Set) object, argumentArray[0]);}

}
