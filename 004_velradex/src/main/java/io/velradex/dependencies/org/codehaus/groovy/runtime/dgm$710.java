/*
 * Exposes DefaultGroovyMethods.toUnique for object-array receivers with no arguments. Both entry
 * points cast the receiver to Object[] before delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$710 extends GeneratedMetaMethod {
    public dgm$710(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((Object[])object);
    }

    /**
     * Coerces arguments, then delegates exactly like invoke. Primitive arrays such as int[] are
     * not Object[] and throw ClassCastException at the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((Object[])object);
    }
}
