/*
 * Bridges a meta-method call to ProcessGroovyMethods.consumeProcessOutput on a Process receiver
 * with no extra arguments. Both entry points return null after the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$888 extends GeneratedMetaMethod {

    public dgm$888(String name, CachedClass declaringClass, Class ret, Class[] parameters) {
        super(name, declaringClass, ret, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        
        // A receiver that is not a Process fails with ClassCastException, which propagates
        // unwrapped.
        ProcessGroovyMethods.consumeProcessOutput((java.lang.Process) object);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        
        coerceArgumentsToClasses(args);
        ProcessGroovyMethods.consumeProcessOutput((java.lang.Process) object);
        return null;
    }
}
