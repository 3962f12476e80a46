/*
 * Binds minus between two Iterable values to DefaultGroovyMethods, casting both receiver and
 * argument with wildcard types.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$419 extends GeneratedMetaMethod  {
    public dgm$419(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // Collections such as List and Set pass both casts; an array on either side throws
        // ClassCastException because arrays are not Iterable.
        return DefaultGroovyMethods.minus((Iterable<?>)object, (Iterable<?>)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((Iterable<?>)object, (Iterable<?>)args[0]);
    }
}
