/*
 * Exposes DefaultGroovyMethods.trunc for Double receivers with no arguments. The result goes
 * through DefaultTypeTransformation.box so the meta method returns an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$724 extends GeneratedMetaMethod {
    public dgm$724(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The cast needs a Double; a Float or Integer receiver throws ClassCastException and is not
     * widened. Truncation drops the fraction, so 3.7 gives 3.0.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.trunc((Double) object));
    }

    /**
     * Coerces arguments, then makes the same cast, call and boxing as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.trunc((Double) object));
    }
}
