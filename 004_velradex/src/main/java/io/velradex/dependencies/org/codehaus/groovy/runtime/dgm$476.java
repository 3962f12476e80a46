/*
 * Adds every item of an iterable to a set through DefaultGroovyMethods.plus and returns the
 * resulting set. Because the result is a set, items already present are not duplicated.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$476 extends GeneratedMetaMethod {
    public dgm$476(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // The <Void> type witness only satisfies the compiler. Generics are erased at run time, so
        // elements of any type pass through.
        return DefaultGroovyMethods.<Void>plus((Set<Void>) object, (Iterable<Void>) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The argument is coerced to its declared class first, and only then cast as in invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.<Void>plus((Set<Void>) object, (Iterable<Void>) argumentArray[0]);
    }

}
