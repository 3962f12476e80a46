/*
 * Looks up one element of an Iterable by integer position: the receiver is cast to Iterable, the
 * first argument unboxed to int, and both go to DefaultGroovyMethods.getAt, whose result is
 * returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$240 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$240(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // An Integer 2 in args[0] is unboxed and handed over as index 2; an empty args array
        // throws ArrayIndexOutOfBoundsException first.
        return DefaultGroovyMethods.getAt((Iterable) object, (int) DefaultTypeTransformation.intUnbox(args[0]));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion replaces the argument array before unboxing, so the int comes from the coerced
        // first element.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((Iterable) object, (int) DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
