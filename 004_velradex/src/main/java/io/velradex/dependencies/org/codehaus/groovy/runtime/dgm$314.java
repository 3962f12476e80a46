/*
 * Routes a dynamic groupBy call on a Map receiver, with one Object[] argument, to
 * DefaultGroovyMethods.groupBy through the GeneratedMetaMethod interface.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$314 extends GeneratedMetaMethod{
    public dgm$314(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.groupBy((java.util.Map) object, (java.lang.Object[]) args[0]);
    }

    /**
     * This method runs the raw arguments through the inherited coerceArgumentsToClasses before
     * casting, whereas invoke casts args[0] as given.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.groupBy((java.util.Map) object, (java.lang.Object[]) arguments[0]);
    }
}
