/*
 * Adapts DefaultGroovyMethods.every(Map, Closure) to the meta method convention, casting the
 * receiver to Map and the first argument to Closure and boxing the boolean outcome.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Map;

/**
 * Meta method dispatching to DefaultGroovyMethods.every(Map, Closure), boxing the result.
 */
public class dgm$188 extends GeneratedMetaMethod {

    public dgm$188(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Java evaluates the arguments left to right, so a receiver that is not a Map fails its cast
     * with ClassCastException before the Closure is read.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every((Map)object,(Closure)args[0]));
    }
    
    /**
     * Makes the same call as invoke, but coerces the arguments first.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every((Map)object,(Closure)argumentArray[0]));
    }
}
