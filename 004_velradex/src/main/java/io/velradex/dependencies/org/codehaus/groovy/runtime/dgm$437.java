/*
 * Makes DefaultGroovyMethods.mixin callable for a Class receiver and a List argument, and reports
 * null as the result of each call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$437 extends GeneratedMetaMethod {

    public dgm$437(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
         DefaultGroovyMethods.mixin((Class) object, (List) args[0]); return null;
    }

    /**
     * Coerces the arguments, casts the first to raw List with no element checks, then calls mixin
     * and returns null.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
DefaultGroovyMethods.mixin((Class) object, (List) argumentArray[0]); return null;}

}
