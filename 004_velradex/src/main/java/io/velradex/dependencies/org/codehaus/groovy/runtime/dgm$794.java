/*
 * Lets the meta-method machinery call DateGroovyMethods.plus on a java.sql.Timestamp receiver with
 * an int argument, and returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.sql.Timestamp;

public class dgm$794 extends GeneratedMetaMethod {
    public dgm$794(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver must be a Timestamp, and intUnbox turns the object at index 0 into the
     * primitive int operand; for example, an Integer holding 7 becomes 7.
     */
    public Object invoke(Object object, Object[] args) {
        return DateGroovyMethods.plus((Timestamp) object, DefaultTypeTransformation.intUnbox(args[0]));
        }

    /**
     * Adapts the argument to the declared parameter type before unboxing it as invoke does.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.plus((Timestamp) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
