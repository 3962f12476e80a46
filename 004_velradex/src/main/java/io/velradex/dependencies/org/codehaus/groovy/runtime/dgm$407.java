/*
 * Binds min for an Object array receiver ordered by a raw Comparator argument to
 * DefaultGroovyMethods.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;

public class dgm$407 extends GeneratedMetaMethod {
    public dgm$407(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // args[0] is cast without coercion, so it must already be a Comparator or null.
        return DefaultGroovyMethods.min((Object[])object, (Comparator)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // The coerced array replaces args before the cast.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Object[])object, (Comparator)args[0]);
    }
}
