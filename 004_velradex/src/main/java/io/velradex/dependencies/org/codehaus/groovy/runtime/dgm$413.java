/*
 * Binds minus for an Object array receiver and an Object array argument to DefaultGroovyMethods; a
 * String[] passes both casts by array covariance, while a primitive array such as int[] fails
 * them.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$413 extends GeneratedMetaMethod  {
    public dgm$413(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.minus((Object[])object, (Object[])args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // The coerced array replaces args, so the second operand is read from it.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((Object[])object, (Object[])args[0]);
    }
}
