/*
 * Exposes DefaultGroovyMethods.drop for a Map receiver and an int count, and passes drop's result
 * back to the caller unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$144 extends GeneratedMetaMethod {

    public dgm$144(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver is cast to Map, which selects the Map overload of drop; args[0] is unboxed
     * without coercion.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.drop((java.util.Map) object, DefaultTypeTransformation.intUnbox(args[0]));

    }

    /**
     * Coercion runs first on the arguments only; the receiver cast is the same as in invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.drop((java.util.Map) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
