/*
 * Adapts indexed on an Iterable receiver with one int argument to DefaultGroovyMethods.indexed,
 * and the argument reaches the target as a primitive int via DefaultTypeTransformation.intUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$327 extends GeneratedMetaMethod{
    public dgm$327(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.indexed((java.lang.Iterable) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    /**
     * Order matters here: coerceArgumentsToClasses runs first, then intUnbox is applied to the
     * coerced element, so the unboxing sees the already-converted value.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.indexed((java.lang.Iterable) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
