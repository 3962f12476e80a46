/*
 * Forwards min on an Iterator receiver with a Closure argument to DefaultGroovyMethods, passing
 * the caller's iterator object itself rather than a new one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$410 extends GeneratedMetaMethod {
    public dgm$410(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.min((Iterator<?>)object, (Closure<?>)(args[0]));
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // Coercion replaces args first; the Closure cast then reads position zero of the returned
        // array, which must exist.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Iterator<?>)object, (Closure<?>)(args[0]));
    }
}
