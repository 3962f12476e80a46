/*
 * Exposes DefaultGroovyMethods.toUpperCase for Character receivers. The result is passed through
 * DefaultTypeTransformation.box, so both entry points hand back an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$722 extends GeneratedMetaMethod {
    public dgm$722(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver must be a Character; any other type throws ClassCastException. No call argument
     * is read.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.toUpperCase((Character) object));
    }

    /**
     * Coerces arguments, then makes the same cast, call and boxing as invoke, so both paths return
     * equal values for the same receiver.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.toUpperCase((Character) object));
    }
}
