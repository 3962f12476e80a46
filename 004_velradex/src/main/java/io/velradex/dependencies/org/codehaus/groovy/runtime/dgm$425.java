/*
 * Makes DefaultGroovyMethods.minus callable as a meta-method for a Map receiver and a Map
 * argument, so one map can be subtracted from another.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$425 extends GeneratedMetaMethod {

    public dgm$425(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.minus((Map) object, (Map) args[0]);
    }

    /**
     * Reassigns the parameter to the coerced array, then reads only its first element as the Map
     * to subtract.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.minus((Map) object, (Map) argumentArray[0]);}

}
