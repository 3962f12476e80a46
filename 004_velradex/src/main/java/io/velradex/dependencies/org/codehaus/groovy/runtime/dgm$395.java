/*
 * Binds DefaultGroovyMethods.max for an Object array receiver with a Comparator as its single
 * argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;

public class dgm$395 extends GeneratedMetaMethod  {
    public dgm$395(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // The unchecked path casts args[0] directly, so an argument that is not a Comparator fails
        // with ClassCastException here.
        return DefaultGroovyMethods.max((Object[])object, (Comparator)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // The cast reads the array returned by coercion, not the one passed in.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Object[])object, (Comparator)args[0]);
    }
}
