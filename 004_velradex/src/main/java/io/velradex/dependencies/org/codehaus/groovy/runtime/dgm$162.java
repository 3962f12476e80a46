/*
 * Routes a call with a List receiver and one Closure argument to DefaultGroovyMethods.each and
 * returns what that call returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$162 extends GeneratedMetaMethod {

    public dgm$162(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Casting to List rather than Collection makes Java bind the List-typed overload of each. A
     * receiver of another type fails with ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.each(
            (List) object,
            (Closure) arguments[0]
        );
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // The reassigned argumentArray holds the coerced arguments, so the Closure cast sees those
        // rather than the raw input.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
            (List) object,
            (Closure) argumentArray[0]
        );
    }
}
