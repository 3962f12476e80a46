/*
 * Routes init on an Iterator receiver to DefaultGroovyMethods.init, and neither entry point reads
 * any argument. The constructor only hands its four values to GeneratedMetaMethod.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$330 extends GeneratedMetaMethod{
    public dgm$330(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.init((java.util.Iterator) object);
    }

    /**
     * Calls coerceArgumentsToClasses on the array without using its result, then casts the
     * receiver to Iterator.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.init((java.util.Iterator) object);
    }
}
