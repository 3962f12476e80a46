/*
 * Binds minus between two Character values to DefaultGroovyMethods, casting both the receiver and
 * the argument to Character.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$416 extends GeneratedMetaMethod  {
    public dgm$416(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // A char receiver reaches here boxed as Character; a String such as "a" fails the cast
        // even though it is one character long.
        return DefaultGroovyMethods.minus((Character)object, (Character)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((Character)object, (Character)args[0]);
    }
}
