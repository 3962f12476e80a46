/*
 * Adds an iterable's items to a sorted set through the SortedSet overload of
 * DefaultGroovyMethods.plus, so the returned set is also a SortedSet. Its elements must be
 * comparable under the set's ordering.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$479 extends GeneratedMetaMethod {
    public dgm$479(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // The Void type argument exists only for the compiler. At run time any element type
        // reaches plus unchecked.
        return DefaultGroovyMethods.<Void>plus((SortedSet<Void>) object, (Iterable<Void>) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The argument is coerced to its declared class first, then handled as in invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.<Void>plus((SortedSet<Void>) object, (Iterable<Void>) argumentArray[0]);
    }

}
