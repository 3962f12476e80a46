/*
 * Binds min for a Map receiver and a Closure argument to DefaultGroovyMethods, casting the map
 * with wildcard key and value types.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$412 extends GeneratedMetaMethod {
    public dgm$412(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.min((Map<?, ?>)object, (Closure<?>)(args[0]));
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // The array returned by coercion replaces args, and the Closure is taken from its first
        // element; an empty array throws ArrayIndexOutOfBoundsException.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Map<?, ?>)object, (Closure<?>)(args[0]));
    }
}
