/*
 * Exposes DefaultGroovyMethods.dropRight for an Iterator receiver and an int count. The Iterator
 * cast selects that overload over the Iterable and List ones.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$148 extends GeneratedMetaMethod {

    public dgm$148(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The count comes from args[0] through intUnbox with no earlier coercion, so callers must pass
     * matching types.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropRight((java.util.Iterator) object, DefaultTypeTransformation.intUnbox(args[0]));

    }

    /**
     * coerceArgumentsToClasses converts the arguments first, and the converted count is what
     * dropRight receives.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropRight((java.util.Iterator) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
