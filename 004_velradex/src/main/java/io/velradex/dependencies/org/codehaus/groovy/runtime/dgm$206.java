/*
 * Adapts DefaultGroovyMethods.findIndexOf(Object, Closure) to the meta method convention, passing
 * the receiver uncast and args[0] as the Closure, then boxing the int index to an Integer.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Meta method dispatching to DefaultGroovyMethods.findIndexOf(Object, Closure), boxing the result.
 */
public class dgm$206 extends GeneratedMetaMethod {

    public dgm$206(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The boxed value is the zero-based index of the first match; for example, it is Integer 2
     * when the third element is the first one the Closure accepts.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findIndexOf(object,(Closure)args[0]));
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // Coerces first, then casts.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findIndexOf(object,(Closure)argumentArray[0]));
    }
}
