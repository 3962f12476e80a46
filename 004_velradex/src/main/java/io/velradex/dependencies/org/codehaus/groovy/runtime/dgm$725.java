/*
 * Exposes the two-argument DefaultGroovyMethods.trunc for Double receivers. The first argument is
 * turned into an int precision with DefaultTypeTransformation.intUnbox, and the result is boxed
 * back to an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$725 extends GeneratedMetaMethod {
    public dgm$725(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The precision comes from args[0] through intUnbox, so any value that intUnbox accepts
        // works. For example, receiver 3.14159 with precision 2 gives 3.14.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.trunc((Double) object, DefaultTypeTransformation.intUnbox(args[0])));
    }

    /**
     * Coerces the argument array before unboxing the precision, then calls the same overload as
     * invoke. A missing argument throws ArrayIndexOutOfBoundsException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.trunc((Double) object, DefaultTypeTransformation.intUnbox(argumentArray[0])));
    }
}
