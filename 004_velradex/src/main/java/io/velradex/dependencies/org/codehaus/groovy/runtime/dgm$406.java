/*
 * Forwards min on an Object array with a Closure argument to DefaultGroovyMethods, offering an
 * unchecked call and one that coerces arguments first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$406 extends GeneratedMetaMethod {
    public dgm$406(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.min((Object[])object, (Closure<?>)(args[0]));
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // Reassigning args matters: the Closure cast below must read the coerced array, and that
        // array needs at least one element.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Object[])object, (Closure<?>)(args[0]));
    }
}
