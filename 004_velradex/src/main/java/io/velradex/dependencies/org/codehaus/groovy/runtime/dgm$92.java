/*
 * Bridges a dynamic combinations call with a Closure argument on an Iterable receiver to
 * DefaultGroovyMethods.combinations and returns that method's result directly to the caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.DefaultGroovyMethods.combinations(java.lang.Iterable,io.velradex.dependencies.groovy.lang.Closure)*/
public class dgm$92 extends GeneratedMetaMethod {

    public dgm$92(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        return DefaultGroovyMethods.combinations((java.lang.Iterable) object, (Closure) arguments[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Only the argument array goes through coercion; the receiver is cast exactly as it
        // arrived, so it must already be an Iterable.
        return DefaultGroovyMethods.combinations((java.lang.Iterable) object, (Closure) argumentArray[0]);
    }
}
