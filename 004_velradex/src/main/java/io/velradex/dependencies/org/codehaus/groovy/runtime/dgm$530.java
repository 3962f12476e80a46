/*
 * Exposes reverse on a List receiver with a boolean flag. DefaultTypeTransformation.booleanUnbox
 * turns the first argument into a primitive boolean first. This is the List counterpart of the
 * Object[] form in dgm$527; only the receiver cast differs.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$530 extends GeneratedMetaMethod {
    public dgm$530(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver cast is unchecked, so an array or Set receiver throws ClassCastException
        // before the flag is read.
        return DefaultGroovyMethods.reverse((List)object, DefaultTypeTransformation.booleanUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion produces a new argument array, and only its first entry is unboxed to the flag.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.reverse((List)object, DefaultTypeTransformation.booleanUnbox(coercedArgumentArray[0]));
    }
}
