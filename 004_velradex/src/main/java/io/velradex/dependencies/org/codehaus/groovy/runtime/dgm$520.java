/*
 * Exposes removeAt on a List receiver as a meta method. The first argument is unboxed to an int
 * index with DefaultTypeTransformation.intUnbox. Both entry points return the call's result
 * unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$520 extends GeneratedMetaMethod {
    public dgm$520(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    /**
     * The receiver cast is unchecked, so a receiver that is not a List throws ClassCastException
     * before any element is touched.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.removeAt((List)object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The raw arguments are first adapted to the declared parameter types, and only then is
        // the index unboxed.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.removeAt((List)object, DefaultTypeTransformation.intUnbox(coercedArgumentArray[0]));
    }
}
