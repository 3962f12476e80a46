/*
 * Exposes round on a Float receiver with an int argument, boxing the result for the Object return
 * type. It mirrors the Double form in dgm$536 except for the receiver cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$537 extends GeneratedMetaMethod {
    public dgm$537(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver must be a Float object; a Double receiver fails this cast with
        // ClassCastException instead of being narrowed.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Float)object, DefaultTypeTransformation.intUnbox(args[0])));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first, and intUnbox then turns the adapted first entry into the primitive
        // int the call takes.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Float)object, DefaultTypeTransformation.intUnbox(coercedArgumentArray[0])));
    }
}
