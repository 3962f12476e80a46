/*
 * Lets the meta-method machinery call DateGroovyMethods.minus with two Calendar values, the
 * receiver and the argument at index 0. The call's primitive result is boxed so it can return as
 * an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Calendar;

public class dgm$785 extends GeneratedMetaMethod {
    public dgm$785(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Both operands must be Calendar instances. box wraps the primitive difference returned by
     * minus, because invoke must return an object.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DateGroovyMethods.minus((Calendar) object, (Calendar) args[0]));
        }

    /**
     * Adapts the argument to the declared parameter type before the cast and boxing, which match
     * invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DateGroovyMethods.minus((Calendar) object, (Calendar) argumentArray[0]));
    }
}
