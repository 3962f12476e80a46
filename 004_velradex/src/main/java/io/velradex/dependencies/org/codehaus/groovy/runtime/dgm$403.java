/*
 * Exposes DefaultGroovyMethods.min over an Object array receiver as a meta method that takes no
 * arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$403 extends GeneratedMetaMethod  {
    public dgm$403(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.min((Object[])object);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // Coercion still runs although its result is unused, since min reads only the receiver.
        coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Object[])object);
    }
}
