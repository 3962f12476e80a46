/*
 * Exposes the no-argument round on a Double receiver. The result is boxed with
 * DefaultTypeTransformation.box so it can be returned as Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$539 extends GeneratedMetaMethod {
    public dgm$539(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The Double cast is unchecked, so a Float or Integer receiver throws ClassCastException
        // here.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Double)object));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs as in the other entry points, while the call reads only the receiver.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Double)object));
    }
}
