/*
 * Exposes DefaultGroovyMethods.dropRight for an Object array receiver and an int count, and passes
 * its result back to the caller unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$146 extends GeneratedMetaMethod {

    public dgm$146(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casts the receiver to Object[] and unboxes args[0] to int, with no coercion step before the
     * call.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropRight((Object[]) object, DefaultTypeTransformation.intUnbox(args[0]));

    }

    /**
     * Converts the arguments to the declared parameter classes first, then reads the count from
     * the converted array.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropRight((Object[]) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
