/*
 * Answers an index lookup on a BitSet: the first argument is unboxed to an int,
 * DefaultGroovyMethods.getAt reads that position, and the primitive result is boxed so it can
 * leave through the Object return type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.BitSet;

public class dgm$239 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$239(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // For example, an Integer 5 in args[0] is unboxed to the int 5 and used as the bit index.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.getAt((BitSet) object, (int) DefaultTypeTransformation.intUnbox(args[0])));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Same path as invoke, except the argument array is first replaced by its coerced form.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.getAt((BitSet) object, (int) DefaultTypeTransformation.intUnbox(argumentArray[0])));
    }
}
