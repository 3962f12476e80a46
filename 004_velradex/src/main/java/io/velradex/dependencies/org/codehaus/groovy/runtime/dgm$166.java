/*
 * Runs DefaultGroovyMethods.eachByte over a primitive byte array with a Closure argument, and both
 * entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$166 extends GeneratedMetaMethod {

    public dgm$166(String name, CachedClass declaringClass, Class theClass, Class[] parameterTypes) {
        super(name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The receiver must be a byte[]. A Byte[] fails this cast, because that case uses its own
     * eachByte overload.
     */
    public Object invoke(Object object, Object[] arguments) {
        DefaultGroovyMethods.eachByte(
            (byte[]) object,
            (Closure) arguments[0]
        );
        // Null is returned unconditionally, so callers never receive a value from this
        // meta-method.
        return null;
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // The arguments are coerced before the cast, and the return value stays null regardless of
        // the input.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.eachByte(
            (byte[]) object,
            (Closure) argumentArray[0]
        );
        return null;
    }
}
