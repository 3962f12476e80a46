/*
 * Lets the meta-method machinery call DateGroovyMethods.minus on a java.util.Date receiver with an
 * int argument, and returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Date;

public class dgm$789 extends GeneratedMetaMethod {
    public dgm$789(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Date here is java.util.Date, because of the import, and intUnbox turns the object at index 0
     * into the primitive int operand.
     */
    public Object invoke(Object object, Object[] args) {
        return DateGroovyMethods.minus((Date) object, DefaultTypeTransformation.intUnbox(args[0]));
        }

    /**
     * Adapts the argument to the declared parameter type before unboxing it as invoke does.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.minus((Date) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
