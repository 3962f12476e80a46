/*
 * Exposes DefaultGroovyMethods.minus for a List receiver and one argument of any type. Java fixes
 * which overload of minus runs at compile time, from the casts written here.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$423 extends GeneratedMetaMethod {

    public dgm$423(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((List) object, args[0]);
    }

    /**
     * Coercion happens before the call, and the coerced first element is passed on as an Object
     * without a cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((List) object, argumentArray[0]);}

}
