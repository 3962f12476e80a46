/*
 * Formats and prints with an arbitrary receiver through the DefaultGroovyMethods.printf overload
 * that takes one Object value rather than an Object array. Null is returned after the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$497 extends GeneratedMetaMethod {
    public dgm$497(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // args[1] is passed uncast as a single Object. Only the format in args[0] must be a
        // String.
        DefaultGroovyMethods.printf(object, (String) args[0], args[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion to the declared parameter classes runs before the format string is cast.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.printf(object, (String) argumentArray[0], argumentArray[1]);
        return null;
    }

}
