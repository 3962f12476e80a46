/*
 * Runs DefaultGroovyMethods.eachByte over a boxed Byte array with a Closure argument, and both
 * entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$167 extends GeneratedMetaMethod {

    public dgm$167(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Casting to Byte[] selects the boxed-array overload. A primitive byte[] receiver throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        DefaultGroovyMethods.eachByte(
            (Byte[]) object,
            (Closure) arguments[0]
        );
        // Null is returned whatever the closure does, so nothing from the eachByte call is passed
        // back.
        return null;
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // The closure is taken from the coerced array, which replaces argumentArray before the
        // cast.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.eachByte(
            (Byte[]) object,
            (Closure) argumentArray[0]
        );
        return null;
    }
}
