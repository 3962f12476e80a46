/*
 * Compares two int arrays through DefaultGroovyMethods.equals and returns the outcome wrapped by
 * DefaultTypeTransformation.box, so it fits the Object return type of both entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$178 extends GeneratedMetaMethod {

    public dgm$178(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The receiver and the first argument must both be int[], so an Integer[] or another array
     * type throws ClassCastException. Null passes the casts, and its handling is left to equals.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (int[]) object,
                (int[]) arguments[0]
            )
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // The arguments are coerced before the int[] cast, and the boxed result is returned as in
        // invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (int[]) object,
                (int[]) argumentArray[0]
            )
        );
    }
}
