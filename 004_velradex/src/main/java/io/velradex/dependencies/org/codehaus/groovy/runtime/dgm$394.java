/*
 * Binds DefaultGroovyMethods.max for an Object array receiver and one Closure argument, passing
 * both through after casting.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$394 extends GeneratedMetaMethod  {
    public dgm$394(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.max((Object[])object, (Closure<?>)(args[0]));
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // Reassigning args lets the cast below read the coerced array rather than the caller's;
        // args must hold at least one element or args[0] throws ArrayIndexOutOfBoundsException.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Object[])object, (Closure<?>)(args[0]));
    }
}
