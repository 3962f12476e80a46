/*
 * Wraps DefaultGroovyMethods.minus for a List receiver and a Collection argument. Casting the
 * argument to Collection makes Java pick the most specific overload rather than the Iterable or
 * Object one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.List;

public class dgm$424 extends GeneratedMetaMethod {

    public dgm$424(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No coercion is done here, so callers must already pass a real List and a real Collection.
     */
    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((List) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((List) object, (Collection) argumentArray[0]);}

}
