/*
 * Exposes DefaultGroovyMethods.trunc for Float receivers with no arguments. The result is boxed
 * through DefaultTypeTransformation.box so both entry points return an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$726 extends GeneratedMetaMethod {
    public dgm$726(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver must be a Float; a Double receiver throws ClassCastException and is not
     * narrowed. For example, 2.9f truncates to 2.0f.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.trunc((Float) object));
    }

    /**
     * Coerces arguments, then makes the same cast, call and boxing as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.trunc((Float) object));
    }
}
