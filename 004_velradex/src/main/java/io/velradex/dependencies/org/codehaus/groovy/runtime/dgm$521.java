/*
 * Exposes removeElement on a Collection receiver, passing the first argument through as the
 * element. The result is boxed so it fits the Object return type. doMethodInvoke differs from
 * invoke only in coercing the arguments first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;

public class dgm$521 extends GeneratedMetaMethod {
    public dgm$521(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Unlike the index form, the element is passed without unboxing or a cast, so a value of
        // any type reaches removeElement.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.removeElement((Collection)object, args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced copy supplies the element, so the value handed on has already been adapted
        // to the declared parameter type.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.removeElement((Collection)object, coercedArgumentArray[0]));
    }
}
