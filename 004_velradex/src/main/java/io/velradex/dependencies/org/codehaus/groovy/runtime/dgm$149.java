/*
 * Exposes DefaultGroovyMethods.dropRight for a List receiver and an int count. The List cast picks
 * that overload, which is more specific than the Iterable one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$149 extends GeneratedMetaMethod {

    public dgm$149(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Unboxes args[0] straight to int; this path skips argument coercion.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropRight((java.util.List) object, DefaultTypeTransformation.intUnbox(args[0]));

    }

    /**
     * Runs coercion to the declared parameter classes before reading the count, then makes the
     * same dropRight call.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropRight((java.util.List) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
