/*
 * Lets the meta-method machinery call DateGroovyMethods.next on a java.util.Date receiver with no
 * arguments, and returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;

public class dgm$792 extends GeneratedMetaMethod {
    public dgm$792(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Date here is java.util.Date, because of the import. Nothing is read from args.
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
