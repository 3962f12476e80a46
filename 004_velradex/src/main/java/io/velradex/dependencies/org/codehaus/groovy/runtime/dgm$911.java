/*
 * Routes a dynamic waitForProcessOutput call on a Process to ProcessGroovyMethods and returns
 * null, since the target produces no value; neither entry point reads any argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ProcessGroovyMethods.waitForProcessOutput(java.lang.Process)*/
public class dgm$911 extends GeneratedMetaMethod {

    public dgm$911(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        // The cast is the only check on the receiver; a receiver that is not a Process raises
        // ClassCastException.
        ProcessGroovyMethods.waitForProcessOutput((java.lang.Process) object);
        
        // Null is the Object result handed back for a call whose target returns nothing.
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.waitForProcessOutput((java.lang.Process) object);
        
        return null;
    }
}
