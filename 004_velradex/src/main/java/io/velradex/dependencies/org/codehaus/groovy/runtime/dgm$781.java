/*
 * Lets the meta-method machinery call DateGroovyMethods.getAt on a Date receiver with an int
 * argument. The argument is unboxed before the call, and the primitive result is boxed so it can
 * return as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Date;

public class dgm$781 extends GeneratedMetaMethod {
    public dgm$781(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * intUnbox turns the object at index 0 into a primitive int for the call; for example, an
     * Integer holding 2 becomes 2. box then wraps the primitive result back into an object.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DateGroovyMethods.getAt((Date) object, DefaultTypeTransformation.intUnbox(args[0])));
        }

    /**
     * Adapts the argument to the declared parameter type, then unboxes and boxes as invoke does.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DateGroovyMethods.getAt((Date) object, DefaultTypeTransformation.intUnbox(argumentArray[0])));
    }
}
