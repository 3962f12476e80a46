/*
 * Adapts the no-argument indexed call on an Iterator receiver to DefaultGroovyMethods.indexed
 * through the GeneratedMetaMethod interface.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$324 extends GeneratedMetaMethod{
    public dgm$324(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.indexed((java.util.Iterator) object);
    }

    /**
     * The arguments are coerced but the result is discarded, because this call passes nothing
     * besides the receiver cast to Iterator.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.indexed((java.util.Iterator) object);
    }
}
