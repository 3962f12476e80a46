/*
 * Connects groupBy on a Map receiver with one List argument to DefaultGroovyMethods.groupBy, and
 * the constructor only forwards the name, declaring class, return type and parameter types to
 * GeneratedMetaMethod.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$316 extends GeneratedMetaMethod{
    public dgm$316(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.groupBy((java.util.Map) object, (java.util.List) args[0]);
    }

    /**
     * The first coerced argument, not the raw one, is the value cast to List.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.groupBy((java.util.Map) object, (java.util.List) arguments[0]);
    }
}
