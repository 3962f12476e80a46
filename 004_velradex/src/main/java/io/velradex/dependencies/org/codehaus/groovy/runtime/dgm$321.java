/*
 * Same head adapter shape, for a List receiver: both entry points cast the receiver to List and
 * return DefaultGroovyMethods.head of it.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$321 extends GeneratedMetaMethod{
    public dgm$321(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.head((java.util.List) object);
    }

    /**
     * The argument array is coerced and dropped, since this head call passes only the receiver.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.head((java.util.List) object);
    }
}
