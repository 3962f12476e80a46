/*
 * Bridges a meta-method call to ProcessGroovyMethods.closeStreams on a Process receiver. No
 * arguments are read, and both entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$885 extends GeneratedMetaMethod {

    public dgm$885(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        // There is no try block, so exceptions from the cast or the delegate propagate unchanged.
        ProcessGroovyMethods.closeStreams((java.lang.Process) object);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        coerceArgumentsToClasses(args);
        ProcessGroovyMethods.closeStreams((java.lang.Process) object);
        return null;
    }
}
