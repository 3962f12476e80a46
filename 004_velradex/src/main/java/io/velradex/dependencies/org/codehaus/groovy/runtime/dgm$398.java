/*
 * Forwards max on an Iterator receiver with a Closure argument to DefaultGroovyMethods; the
 * receiver is passed as is, so max works on the caller's own iterator object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$398 extends GeneratedMetaMethod  {
    public dgm$398(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.max((Iterator<?>)object, (Closure<?>)(args[0]));
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // Coercion runs before the cast so that args[0] is read from the returned array.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Iterator<?>)object, (Closure<?>)(args[0]));
    }
}
