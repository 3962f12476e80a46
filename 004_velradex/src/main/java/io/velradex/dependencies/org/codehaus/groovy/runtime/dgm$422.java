/*
 * Routes meta-method calls to DefaultGroovyMethods.minus for a List receiver and an Iterable
 * argument, making that overload reachable through invoke or doMethodInvoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$422 extends GeneratedMetaMethod {

    public dgm$422(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((List) object, (Iterable) args[0]);
    }

    /**
     * The argument array is coerced before the cast. A value that the inherited coercion turns
     * into an Iterable is accepted here, but the same raw value would fail the cast in invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((List) object, (Iterable) argumentArray[0]);}

}
