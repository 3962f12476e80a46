/*
 * Routes calls to DefaultGroovyMethods.minus for a Set receiver and a Collection argument. invoke
 * and doMethodInvoke are its two entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.Set;

public class dgm$428 extends GeneratedMetaMethod {

    public dgm$428(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((Set) object, (Collection) args[0]);
    }

    /**
     * Coercion must run before the cast so that converted arguments reach minus as a Collection.
     * Only element zero is read.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((Set) object, (Collection) argumentArray[0]);}

}
