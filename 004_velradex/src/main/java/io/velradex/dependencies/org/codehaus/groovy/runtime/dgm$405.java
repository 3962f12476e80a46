/*
 * Binds min for an Iterator receiver to DefaultGroovyMethods, casting with a wildcard type and
 * ignoring args.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$405 extends GeneratedMetaMethod {
    public dgm$405(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // A receiver that is not an Iterator throws ClassCastException before min runs; a null
        // receiver casts without error.
        return DefaultGroovyMethods.min((Iterator<?>)object);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Iterator<?>)object);
    }
}
