/*
 * Exposes the two-argument DefaultGroovyMethods.toMapString for a Map receiver and an int limit
 * through the GeneratedMetaMethod calling shape. The first array element is unboxed to int with
 * DefaultTypeTransformation.intUnbox before the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Map;

public class dgm$667 extends GeneratedMetaMethod {

    public dgm$667(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Unboxes args[0] exactly as passed, without coercion, so the caller must supply a value
     * intUnbox accepts; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {

        return DefaultGroovyMethods.toMapString((Map)object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    /**
     * Coercion runs first so that intUnbox reads the argument after it has been converted to the
     * declared parameter class.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toMapString((Map)object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
