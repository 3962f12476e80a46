/*
 * Lets the meta-method machinery call DateGroovyMethods.downto on a Date receiver with a Date
 * bound and a Closure. The call's own result is not used, and both entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;

public class dgm$776 extends GeneratedMetaMethod {
    public dgm$776(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Expects exactly two arguments in order: the Date bound at index 0 and the Closure at index
     * 1. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
                DateGroovyMethods.downto((Date) object, (Date) args[0], (Closure) args[1]);
        return null;
    }

    /**
     * Adapts the arguments to the declared parameter types, then casts them as invoke does.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
                DateGroovyMethods.downto((Date) object, (Date) argumentArray[0], (Closure) argumentArray[1]);
        return null;
    }
}
