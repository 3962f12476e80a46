/*
 * Bridges a meta-method call to ProcessGroovyMethods.consumeProcessErrorStream with an
 * OutputStream target at array index 0, returning the delegate's result. doMethodInvoke casts the
 * coerced array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$886 extends GeneratedMetaMethod {

    public dgm$886(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
         // A target that is not an OutputStream fails this cast with ClassCastException.
         // Exceptions propagate unwrapped.
         return ProcessGroovyMethods.consumeProcessErrorStream((java.lang.Process) object, (java.io.OutputStream) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        Object[] array = coerceArgumentsToClasses(args);
        return ProcessGroovyMethods.consumeProcessErrorStream((java.lang.Process) object, (java.io.OutputStream) array[0]);
    }
}
