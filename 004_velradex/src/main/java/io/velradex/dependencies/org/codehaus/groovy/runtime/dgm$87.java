/*
 * Binds DefaultGroovyMethods.collectMany for an Iterator receiver with a Closure in slot 0. This
 * is the Iterator counterpart of the Iterable form. Its result is returned as is, and exceptions
 * are not caught.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$87 extends GeneratedMetaMethod {
    public dgm$87(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
            // A receiver that is an Iterable but not an Iterator fails this cast, because that
            // case goes through the Iterable form.
            return DefaultGroovyMethods.collectMany((Iterator) object, (Closure) args[0]);
    }

    /**
     * Final; coercion of the argument array comes before the Closure cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return DefaultGroovyMethods.collectMany((Iterator) object, (Closure) argumentArray[0]);
    }

}
