/*
 * Binds minus with a Number receiver and a Character argument to DefaultGroovyMethods, casting
 * each side to its own type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$418 extends GeneratedMetaMethod  {
    public dgm$418(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // The receiver may be any Number subclass; an Integer receiver with a Character argument
        // is accepted, while a Character receiver fails the Number cast.
        return DefaultGroovyMethods.minus((Number)object, (Character)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((Number)object, (Character)args[0]);
    }
}
