/*
 * Binds max for a Map receiver and a Closure argument to DefaultGroovyMethods, casting the
 * receiver to Map with wildcard key and value types.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$400 extends GeneratedMetaMethod  {
    public dgm$400(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a Map, or an args array with no elements, fails here before
        // DefaultGroovyMethods is reached.
        return DefaultGroovyMethods.max((Map<?, ?>)object, (Closure<?>)(args[0]));
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Map<?, ?>)object, (Closure<?>)(args[0]));
    }
}
