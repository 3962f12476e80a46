/*
 * Wraps DefaultGroovyMethods.max for an Iterable receiver ordered by a Comparator argument; both
 * casts use raw types, so element types are unchecked at this point.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;

public class dgm$397 extends GeneratedMetaMethod  {
    public dgm$397(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.max((Iterable)object, (Comparator)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // The returned array replaces args so the Comparator cast applies to the coerced value.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Iterable)object, (Comparator)args[0]);
    }
}
