/*
 * Lets the meta-method machinery call DateGroovyMethods.minus on a java.sql.Date receiver with an
 * int argument, and returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.sql.Date;

public class dgm$787 extends GeneratedMetaMethod {
    public dgm$787(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Date here is java.sql.Date, because of the import, so a plain java.util.Date receiver throws
     * ClassCastException. intUnbox turns the object at index 0 into a primitive int.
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
