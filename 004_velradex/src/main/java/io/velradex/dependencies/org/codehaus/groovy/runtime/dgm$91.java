/*
 * Bridges a dynamic call on an Iterable receiver to the static DefaultGroovyMethods.combinations
 * and returns its result unchanged; both entry points cast the receiver and never read the
 * argument array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.DefaultGroovyMethods.combinations(java.lang.Iterable)*/
public class dgm$91 extends GeneratedMetaMethod {

    public dgm$91(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        // A receiver that is not an Iterable fails here with ClassCastException before
        // combinations runs.
        return DefaultGroovyMethods.combinations((java.lang.Iterable) object);
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.combinations((java.lang.Iterable) object);
    }
}
