/*
 * Sends a call on a list, given an index and a second list, to the DefaultGroovyMethods.plus
 * overload that places that list's elements at the index and returns the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$473 extends GeneratedMetaMethod {
    public dgm$473(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // The cast of args[1] is to List, not Iterable, which selects the list-typed overload. A
        // non-list value there throws ClassCastException.
        return DefaultGroovyMethods.plus((List) object, DefaultTypeTransformation.intUnbox((Object) args[0]), (List) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion to the declared parameter classes runs before the casts, which matches invoke
        // in every other respect.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((List) object, DefaultTypeTransformation.intUnbox((Object) argumentArray[0]), (List) argumentArray[1]);
    }

}
