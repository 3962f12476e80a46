/*
 * Lets the meta-method machinery call DateGroovyMethods.next on a java.sql.Date receiver with no
 * arguments, and returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.sql.Date;

public class dgm$790 extends GeneratedMetaMethod {
    public dgm$790(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Date here is java.sql.Date, because of the import. Nothing is read from args.
     */
    public Object invoke(Object object, Object[] args) {
        return DateGroovyMethods.next((Date) object);
        }

    /**
     * The coerced argument array is not passed to the call.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.next((Date) object);
    }
}
