/*
 * Exposes retainAll on a Collection receiver with a Closure argument, boxing the call's result.
 * The structure matches the array form in dgm$524; only the cast on the first argument differs.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;

public class dgm$525 extends GeneratedMetaMethod {
    public dgm$525(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The Closure cast is unchecked, so any other argument type throws ClassCastException
        // before retainAll runs.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.retainAll((Collection)object, (Closure)args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are coerced to the declared parameter types first, so the value cast to
        // Closure is the adapted one rather than the raw argument.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.retainAll((Collection)object, (Closure)coercedArgumentArray[0]));
    }
}
