/*
 * Compares a List receiver with an Object array argument through DefaultGroovyMethods.equals, with
 * the operands the other way round from the array-to-List case, and returns the boxed result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$180 extends GeneratedMetaMethod {

    public dgm$180(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The argument order is fixed: the receiver is cast to List and arguments[0] to Object[]. A
     * primitive array argument such as int[] fails that cast.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (List) object,
                (Object[]) arguments[0]
            )
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // The arguments are coerced before the Object[] cast, and the result goes through
        // DefaultTypeTransformation.box.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(
            DefaultGroovyMethods.equals(
                (List) object,
                (Object[]) argumentArray[0]
            )
        );
    }
}
