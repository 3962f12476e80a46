/*
 * Wraps DefaultGroovyMethods.mixin for a Class receiver and one Class argument, returning null
 * after the call from either entry point.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$436 extends GeneratedMetaMethod {

    public dgm$436(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A receiver that is not a Class throws ClassCastException before mixin is reached, so no
     * mixin happens.
     */
    public Object invoke(Object object, Object[] args) {
         DefaultGroovyMethods.mixin((Class) object, (Class) args[0]); return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
DefaultGroovyMethods.mixin((Class) object, (Class) argumentArray[0]); return null;}

}
