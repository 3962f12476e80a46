/*
 * Routes meta-method calls to DefaultGroovyMethods.multiply for a Character receiver and a Number
 * argument, through two entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$440 extends GeneratedMetaMethod {

    public dgm$440(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Without coercion, any args[0] that is not a Number throws ClassCastException at the cast.
     * This includes a Character.
     */
    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.multiply((Character) object, (Number) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.multiply((Character) object, (Number) argumentArray[0]);}

}
