/*
 * Exposes the no-argument round on a Float receiver. The result is boxed by
 * DefaultTypeTransformation.box so it fits the Object return type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$538 extends GeneratedMetaMethod {
    public dgm$538(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Only the receiver is passed on, and a non-Float receiver such as a Double throws
        // ClassCastException at this cast.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Float)object));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs as in the other entry points, but the call and its boxed result depend
        // only on the receiver.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Float)object));
    }
}
