/*
 * Formats and prints with an arbitrary receiver through DefaultGroovyMethods.printf, using a
 * format string and an Object array of values. Null is returned because printf returns nothing.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$496 extends GeneratedMetaMethod {
    public dgm$496(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // args[0] must be a String and args[1] an Object[], because the array is passed as
        // printf's full list of values.
        DefaultGroovyMethods.printf(object, (String) args[0], (Object[]) args[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The format and the array are coerced to their declared classes before the casts.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.printf(object, (String) argumentArray[0], (Object[]) argumentArray[1]);
        return null;
    }

}
