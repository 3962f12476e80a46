/*
 * Exposes retainAll on a Collection receiver with an Object[] argument. The call's result is boxed
 * so it can be returned as Object. invoke casts the raw argument, and doMethodInvoke casts the
 * coerced one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;

public class dgm$524 extends GeneratedMetaMethod {
    public dgm$524(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The first argument must already be an array. A List passed here fails the Object[] cast
        // with ClassCastException instead of being converted.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.retainAll((Collection)object, (Object[])args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion gives the argument a chance to be adapted to the declared array type before the
        // cast is applied.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.retainAll((Collection)object, (Object[])coercedArgumentArray[0]));
    }
}
