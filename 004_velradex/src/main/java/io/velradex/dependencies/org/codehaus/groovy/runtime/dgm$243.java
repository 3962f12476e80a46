/*
 * Indexes into a List: the receiver is cast to List, the first argument is unboxed to an int, and
 * DefaultGroovyMethods.getAt returns what it finds at that index.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$243 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$243(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // For example, an Integer 1 in args[0] is unboxed to 1; an empty args array throws
        // ArrayIndexOutOfBoundsException before any lookup.
        return DefaultGroovyMethods.getAt((List) object, (int) DefaultTypeTransformation.intUnbox(args[0]));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Differs from invoke only in coercing the arguments first; the cast and call are the
        // same.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((List) object, (int) DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
