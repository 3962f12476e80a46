/*
 * Adapts DefaultGroovyMethods.findIndexOf(Object, int, Closure): args[0] is unboxed to the int
 * start index and args[1] is cast to Closure, and the int result is boxed to an Integer.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Meta method dispatching to DefaultGroovyMethods.findIndexOf(Object, int, Closure), boxing the result.
 */
public class dgm$207 extends GeneratedMetaMethod {

    public dgm$207(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * intUnbox turns the boxed first argument into a primitive int, so args of {2, closure} pass
     * start index 2 and take the Closure from position 1.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findIndexOf(object,DefaultTypeTransformation.intUnbox(args[0]),(Closure)args[1]));
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // Coercion happens before unboxing, so args[0] is read from the converted array.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findIndexOf(object,DefaultTypeTransformation.intUnbox(argumentArray[0]),(Closure)argumentArray[1]));
    }
}
