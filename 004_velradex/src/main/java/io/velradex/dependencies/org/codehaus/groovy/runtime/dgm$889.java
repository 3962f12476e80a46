/*
 * Bridges a meta-method call to ProcessGroovyMethods.consumeProcessOutput with two OutputStream
 * targets at array indices 0 and 1. Both entry points return null after the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$889 extends GeneratedMetaMethod {

    public dgm$889(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        // The order of args[0] and args[1] is kept when they are passed on. Both entries must be
        // present, or an ArrayIndexOutOfBoundsException is thrown.
        ProcessGroovyMethods.consumeProcessOutput((java.lang.Process) object, (java.io.OutputStream) args[0], (java.io.OutputStream) args[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        Object[] array = coerceArgumentsToClasses(args);
        ProcessGroovyMethods.consumeProcessOutput((java.lang.Process) object, (java.io.OutputStream) array[0], (java.io.OutputStream) array[1]);
        return null;
    }
}
