/*
 * Binds min for an Iterable receiver with a Comparator argument to DefaultGroovyMethods, using raw
 * types on both casts so element types go unchecked here.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;

public class dgm$409 extends GeneratedMetaMethod {
    public dgm$409(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.min((Iterable)object, (Comparator)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // The cast reads the coerced array returned here, not the array passed in.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Iterable)object, (Comparator)args[0]);
    }
}
