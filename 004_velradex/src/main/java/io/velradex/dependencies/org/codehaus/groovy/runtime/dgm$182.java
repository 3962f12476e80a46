/*
 * Compares two Maps with DefaultGroovyMethods.equals and returns the result wrapped by
 * DefaultTypeTransformation.box for the Object return type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Map;

public class dgm$182 extends GeneratedMetaMethod {

    public dgm$182(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Casting both values to Map selects the Map overload of the static equals. An argument that
     * is not a Map throws ClassCastException, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (Map) object,
                (Map) arguments[0]
            )
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // The coerced argument array replaces argumentArray before the Map cast reads index 0.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (Map) object,
                (Map) argumentArray[0]
            )
        );
    }
}
