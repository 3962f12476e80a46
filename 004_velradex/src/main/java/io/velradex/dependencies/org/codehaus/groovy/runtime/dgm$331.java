/*
 * Adapts init on a List receiver to DefaultGroovyMethods.init, with the receiver cast to List in
 * both invoke and doMethodInvoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$331 extends GeneratedMetaMethod{
    public dgm$331(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * No argument is read here, so an empty args array still works, and the List cast is the only
     * check.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.init((java.util.List) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.init((java.util.List) object);
    }
}
