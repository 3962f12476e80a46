/*
 * Exposes reverse on an Object[] receiver with a boolean flag.
 * DefaultTypeTransformation.booleanUnbox turns the first argument into a primitive boolean before
 * the call. invoke unboxes the raw argument, and doMethodInvoke unboxes the coerced one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$527 extends GeneratedMetaMethod {
    public dgm$527(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver cast is unchecked, so a primitive array receiver throws ClassCastException
        // before the flag is unboxed.
        return DefaultGroovyMethods.reverse((Object[])object, DefaultTypeTransformation.booleanUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first, so booleanUnbox receives the argument already adapted to the
        // declared parameter type.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.reverse((Object[])object, DefaultTypeTransformation.booleanUnbox(coercedArgumentArray[0]));
    }
}
