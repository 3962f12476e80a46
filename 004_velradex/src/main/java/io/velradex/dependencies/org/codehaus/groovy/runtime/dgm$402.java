/*
 * Binds DefaultGroovyMethods.metaClass for any Object receiver with one Closure argument; the
 * receiver is passed without a cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$402 extends GeneratedMetaMethod {
    public dgm$402(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // The unchecked path casts args[0] as given; a value that is not a Closure throws
        // ClassCastException.
        return DefaultGroovyMethods.metaClass(object, (Closure)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // Indexes the array returned by coerceArgumentsToClasses directly; args itself is left
        // unchanged.
        return DefaultGroovyMethods.metaClass(object, (Closure)coerceArgumentsToClasses(args)[0]);
    }
}
