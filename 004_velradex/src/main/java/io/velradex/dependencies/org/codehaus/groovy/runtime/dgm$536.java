/*
 * Exposes round on a Double receiver with an int argument, boxing the result so it can be returned
 * as Object. DefaultTypeTransformation.intUnbox converts the first argument to a primitive int
 * before the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$536 extends GeneratedMetaMethod {
    public dgm$536(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver must be a Double object; a Float or Integer receiver fails this cast with
        // ClassCastException.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Double)object, DefaultTypeTransformation.intUnbox(args[0])));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The argument array is coerced before intUnbox reads entry 0, so the int comes from the
        // adapted value rather than the raw one.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Double)object, DefaultTypeTransformation.intUnbox(coercedArgumentArray[0])));
    }
}
