/*
 * Exposes DefaultGroovyMethods.drop for a List receiver and an int count. The List cast picks that
 * overload, which is more specific than the Iterable one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$143 extends GeneratedMetaMethod {

    public dgm$143(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Unboxes args[0] straight to int; a caller using this path must pass arguments that already
     * fit the parameter types.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.drop((java.util.List) object, DefaultTypeTransformation.intUnbox(args[0]));

    }

    /**
     * The coerced copy of the arguments feeds intUnbox, so conversion to the declared classes
     * comes before the count is read.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.drop((java.util.List) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
