/*
 * Exposes DefaultGroovyMethods.findAll(Collection) as a meta method: the receiver is cast to
 * Collection and any arguments are ignored.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

/**
 * Meta method dispatching to DefaultGroovyMethods.findAll(Collection).
 */
public class dgm$197 extends GeneratedMetaMethod {

    public dgm$197(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * A non-Collection receiver throws ClassCastException before findAll runs.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.findAll((Collection)object);
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // The return value is dropped because no argument is read afterwards.
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.findAll((Collection)object);
    }
}
