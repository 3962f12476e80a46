/*
 * Binds minus for an Object array receiver and an Iterable argument to DefaultGroovyMethods, in
 * unchecked and coercing forms.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$414 extends GeneratedMetaMethod  {
    public dgm$414(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // A List argument passes the Iterable cast, while an array argument throws
        // ClassCastException because arrays are not Iterable.
        return DefaultGroovyMethods.minus((Object[])object, (Iterable<?>)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((Object[])object, (Iterable<?>)args[0]);
    }
}
