/*
 * Exposes runAfter on a Timer receiver. The first argument is unboxed to a primitive int with
 * DefaultTypeTransformation.intUnbox, and the second is cast to Closure. invoke uses the raw
 * arguments, doMethodInvoke the coerced ones, and each returns the call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Timer;

public class dgm$540 extends GeneratedMetaMethod {
    public dgm$540(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The arguments are read in order: entry 0 becomes the int and entry 1 the Closure. Fewer
        // than two entries throws ArrayIndexOutOfBoundsException, and a non-Closure second entry
        // throws ClassCastException.
        return DefaultGroovyMethods.runAfter((Timer)object, DefaultTypeTransformation.intUnbox(args[0]), (Closure)args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Both arguments are adapted to their declared parameter types before the int is unboxed
        // and the Closure cast applied.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.runAfter((Timer)object, DefaultTypeTransformation.intUnbox(coercedArgumentArray[0]), (Closure)coercedArgumentArray[1]);
    }
}
