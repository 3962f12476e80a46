/*
 * Bridges a meta-method call to ProcessGroovyMethods.consumeProcessErrorStream with an Appendable
 * target at array index 0, returning the delegate's result. doMethodInvoke casts the coerced
 * array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$887 extends GeneratedMetaMethod {

    public dgm$887(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
         // The cast to Appendable picks this overload at compile time. Without a try block, any
         // exception propagates as thrown.
         return ProcessGroovyMethods.consumeProcessErrorStream((java.lang.Process) object, (java.lang.Appendable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        Object[] array = coerceArgumentsToClasses(args);
        return ProcessGroovyMethods.consumeProcessErrorStream((java.lang.Process) object, (java.lang.Appendable) array[0]);
    }
}
