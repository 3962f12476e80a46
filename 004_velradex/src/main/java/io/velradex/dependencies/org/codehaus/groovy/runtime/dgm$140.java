/*
 * Exposes DefaultGroovyMethods.drop for an Object array receiver and an int count, and passes
 * drop's result back to the caller unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$140 extends GeneratedMetaMethod {

    public dgm$140(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * intUnbox converts the boxed count in args[0] to the primitive int that drop expects; no
     * coercion runs on this path.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.drop((Object[]) object, DefaultTypeTransformation.intUnbox(args[0]));

    }

    /**
     * The count is unboxed from the coerced array, not from the raw argumentArray.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.drop((Object[]) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
