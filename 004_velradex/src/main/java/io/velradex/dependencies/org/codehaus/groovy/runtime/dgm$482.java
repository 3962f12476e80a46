/*
 * Removes and returns one element of a list through DefaultGroovyMethods.pop, so the receiver list
 * itself is changed. An empty list makes pop throw NoSuchElementException.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$482 extends GeneratedMetaMethod {
    public dgm$482(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // pop takes no argument, so args is ignored and may be empty.
        return DefaultGroovyMethods.pop((List) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is never read afterwards, because pop uses only the receiver.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.pop((List) object);
    }

}
