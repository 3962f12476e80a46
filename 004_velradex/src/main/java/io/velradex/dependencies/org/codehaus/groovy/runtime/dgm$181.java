/*
 * Compares two Lists with DefaultGroovyMethods.equals and returns the result wrapped by
 * DefaultTypeTransformation.box, so both entry points can return it as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$181 extends GeneratedMetaMethod {

    public dgm$181(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Both casts are to List. An array argument throws ClassCastException here, even though a
     * List-versus-array overload of equals exists.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (List) object,
                (List) arguments[0]
            )
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // Coerces the arguments first, and the comparison and boxing then match invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (List) object,
                (List) argumentArray[0]
            )
        );
    }
}
