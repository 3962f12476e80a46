/*
 * Exposes DefaultGroovyMethods.drop for an Iterable receiver and an int count, and passes drop's
 * result back to the caller unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$141 extends GeneratedMetaMethod {

    public dgm$141(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver is cast to Iterable and args[0] is unboxed to int as it stands; arguments are
     * not coerced first.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.drop((Iterable) object, DefaultTypeTransformation.intUnbox(args[0]));

    }

    /**
     * Coercion happens before the unboxing, so the converted count is the value that reaches drop.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.drop((Iterable) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
