/*
 * Fetches the element at an integer position from an Iterator: the receiver is cast to Iterator,
 * the first argument unboxed to int, and DefaultGroovyMethods.getAt is called with both.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Iterator;

public class dgm$242 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$242(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // An Integer 3 in args[0] is unboxed to 3 and used as the position; the Iterator passed on
        // is the caller's own object, not a copy.
        return DefaultGroovyMethods.getAt((Iterator) object, (int) DefaultTypeTransformation.intUnbox(args[0]));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Identical to invoke once the arguments have been coerced by the inherited helper.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((Iterator) object, (int) DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
