/*
 * Exposes DefaultGroovyMethods.multiply for a Number receiver and a Character argument, the mirror
 * of the Character-times-Number pairing.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$441 extends GeneratedMetaMethod {

    public dgm$441(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.multiply((Number) object, (Character) args[0]);
    }

    /**
     * Applies the inherited coercion to the arguments, then casts element zero to Character and
     * multiplies.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.multiply((Number) object, (Character) argumentArray[0]);}

}
