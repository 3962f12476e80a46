/*
 * Adapts DefaultGroovyMethods.every(Object, Closure) for any receiver type, passing the receiver
 * uncast and args[0] as the Closure, then boxing the boolean result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Meta method dispatching to DefaultGroovyMethods.every(Object, Closure), boxing the result.
 */
public class dgm$186 extends GeneratedMetaMethod {

    public dgm$186(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Only args[0] is read; any further elements are ignored.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every(object,(Closure) args[0]));
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // The reassignment matters: the Closure is read from the coerced array, not from the
        // caller's original one.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every(object,(Closure) argumentArray[0]));
    }
}
