/*
 * Binds minus for an Object array receiver and an argument of any type to DefaultGroovyMethods;
 * args[0] is passed without a cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$415 extends GeneratedMetaMethod  {
    public dgm$415(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // With no cast on the argument, only the receiver cast can throw ClassCastException here.
        return DefaultGroovyMethods.minus((Object[])object, args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((Object[])object, args[0]);
    }
}
