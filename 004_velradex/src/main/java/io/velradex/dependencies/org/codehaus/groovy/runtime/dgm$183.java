/*
 * Compares two Sets with DefaultGroovyMethods.equals and returns the result wrapped by
 * DefaultTypeTransformation.box, and both entry points follow that path.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Set;

public class dgm$183 extends GeneratedMetaMethod {

    public dgm$183(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Casting both sides to Set selects the Set overload. A List argument throws
     * ClassCastException even when it holds the same elements.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (Set) object,
                (Set) arguments[0]
            )
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // The arguments pass through coerceArgumentsToClasses before the Set cast and the boxed
        // comparison.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (Set) object,
                (Set) argumentArray[0]
            )
        );
    }
}
