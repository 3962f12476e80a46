/*
 * Adapts DefaultGroovyMethods.find(Collection, Closure) to the meta method convention, casting the
 * receiver to Collection and the first argument to Closure and returning the result as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

/**
 * Meta method dispatching to DefaultGroovyMethods.find(Collection, Closure).
 */
public class dgm$193 extends GeneratedMetaMethod {

    public dgm$193(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * On this raw path the arguments are cast without coercion, and an empty args array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.find((Collection)object, (Closure) args[0]);
    }
    
    /**
     * This is the coerced path; it is otherwise identical to invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.find((Collection)object, (Closure)argumentArray[0]);
    }
}
