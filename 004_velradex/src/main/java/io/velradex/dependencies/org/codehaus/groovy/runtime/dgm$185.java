/*
 * Adapts DefaultGroovyMethods.every(Iterable, Closure) to the meta method calling convention: the
 * receiver is cast to Iterable, the first argument to Closure, and the boolean result is boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Meta method dispatching to DefaultGroovyMethods.every(Iterable, Closure), boxing the result.
 */
public class dgm$185 extends GeneratedMetaMethod {

    public dgm$185(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * On this uncoerced path, a non-Iterable receiver or a first argument that is not a Closure
     * throws ClassCastException, and an empty args array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every((Iterable)object,(Closure) args[0]));
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every((Iterable)object,(Closure) argumentArray[0]));
    }
}
