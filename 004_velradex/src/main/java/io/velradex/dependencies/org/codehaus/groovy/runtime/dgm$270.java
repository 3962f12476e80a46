/*
 * Wraps DefaultGroovyMethods.getAt for an Object[] receiver indexed by an EmptyRange as a
 * GeneratedMetaMethod. The EmptyRange cast makes Java bind to that dedicated overload instead of
 * the Range or IntRange ones in sibling wrappers.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$270 extends GeneratedMetaMethod {
    public dgm$270(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((java.lang.Object[]) object, (io.velradex.dependencies.groovy.lang.EmptyRange) args[0]);
    }

    /**
     * The arguments are coerced before the cast. A receiver that is not an Object[], such as an
     * int[], throws ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((java.lang.Object[]) object, (io.velradex.dependencies.groovy.lang.EmptyRange) argumentArray[0]);
    }

}
