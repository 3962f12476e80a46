/*
 * Exposes DefaultGroovyMethods.dropRight for a SortedSet receiver and an int count. The SortedSet
 * cast picks that overload instead of the Iterable one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$150 extends GeneratedMetaMethod {

    public dgm$150(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casts the receiver and unboxes args[0] to int as passed, so the arguments must already match
     * the declared types.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropRight((java.util.SortedSet) object, DefaultTypeTransformation.intUnbox(args[0]));

    }

    /**
     * Coercion of the arguments comes first; the count is then unboxed from the coerced array and
     * passed to dropRight.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropRight((java.util.SortedSet) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
