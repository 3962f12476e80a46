/*
 * Exposes DefaultGroovyMethods.dropRight for an Iterable receiver and an int count, and passes its
 * result back to the caller unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$147 extends GeneratedMetaMethod {

    public dgm$147(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The Iterable cast picks that overload of dropRight; args[0] must already be a value intUnbox
     * can read as a count.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropRight((Iterable) object, DefaultTypeTransformation.intUnbox(args[0]));

    }

    /**
     * Arguments are coerced before unboxing; the receiver gets the same Iterable cast as in
     * invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropRight((Iterable) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
