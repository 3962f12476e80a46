/*
 * Exposes the two-argument DefaultGroovyMethods.toListString for a Collection receiver and an int
 * limit through the GeneratedMetaMethod calling shape. The first array element is unboxed to int
 * with DefaultTypeTransformation.intUnbox before the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;

public class dgm$663 extends GeneratedMetaMethod {

    public dgm$663(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Unboxes args[0] exactly as passed, without coercion, so the caller must supply a value
     * intUnbox accepts; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {

        return DefaultGroovyMethods.toListString((Collection)object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    /**
     * Coercion runs first so that intUnbox sees the argument already converted to the declared
     * parameter class rather than the raw value.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toListString((Collection)object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
