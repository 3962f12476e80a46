/*
 * Exposes DefaultGroovyMethods.drop for an Iterator receiver and an int count. The Iterator cast
 * selects that overload over the Iterable and List ones.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$142 extends GeneratedMetaMethod {

    public dgm$142(String name, CachedClass declaringClass,
            Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Relies on args[0] already being a value that intUnbox can read as a count; there is no
     * coercion step.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.drop((java.util.Iterator) object, DefaultTypeTransformation.intUnbox(args[0]));

    }

    /**
     * Applies coerceArgumentsToClasses to the arguments, then unboxes the count and calls drop.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.drop((java.util.Iterator) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
