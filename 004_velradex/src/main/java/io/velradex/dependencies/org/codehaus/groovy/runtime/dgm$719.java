/*
 * Exposes DefaultGroovyMethods.toUnique for List receivers with no arguments. The List cast binds
 * the List overload, even though every List is also an Iterable.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$719 extends GeneratedMetaMethod {
    public dgm$719(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((List)object);
    }

    /**
     * Coerces arguments, then delegates like invoke. A Set or another non-List Iterable throws
     * ClassCastException at the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((List)object);
    }
}
