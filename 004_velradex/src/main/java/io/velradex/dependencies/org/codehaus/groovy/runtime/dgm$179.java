/*
 * Compares an Object array receiver with a List argument through DefaultGroovyMethods.equals, and
 * returns the result wrapped by DefaultTypeTransformation.box for the Object return type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$179 extends GeneratedMetaMethod {

    public dgm$179(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The receiver must be an array of a reference type, so an int[] fails the Object[] cast. The
     * first argument must be a List.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (Object[]) object,
                (List) arguments[0]
            )
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Coerces the arguments first, then casts the first one to List and boxes the comparison
        // as invoke does.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (Object[]) object,
                (List) argumentArray[0]
            )
        );
    }
}
