/*
 * Wraps DefaultGroovyMethods.multiply for a List receiver and a Number argument. The List cast
 * makes Java choose this overload over the Iterable one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$445 extends GeneratedMetaMethod {

    public dgm$445(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only raw casts are done here. A receiver that is not a List or an argument that is not a
     * Number throws ClassCastException, and an empty args array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.multiply((List) object, (Number) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.multiply((List) object, (Number) argumentArray[0]);}

}
