/*
 * Exposes the receiver-only form of DefaultGroovyMethods.every as a meta method. Both entry points
 * ignore any arguments, call every(object) and box the boolean answer so it fits the Object return
 * type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Meta method dispatching to DefaultGroovyMethods.every(Object), boxing the result.
 */
public class dgm$184 extends GeneratedMetaMethod {

    public dgm$184(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Takes the receiver as is, with no argument coercion.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every(object));
    }
    
    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // The coerced array is not kept because no argument is read afterwards.
        coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every(object));
    }
}
