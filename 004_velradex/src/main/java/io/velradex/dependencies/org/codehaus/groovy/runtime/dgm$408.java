/*
 * Forwards min on an Iterable receiver with a Closure argument to DefaultGroovyMethods; arguments
 * beyond the first are never read.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$408 extends GeneratedMetaMethod {
    public dgm$408(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.min((Iterable<?>)object, (Closure<?>)(args[0]));
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // The coerced array is assigned back to args so the Closure cast reads it; with an empty
        // array args[0] throws.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Iterable<?>)object, (Closure<?>)(args[0]));
    }
}
