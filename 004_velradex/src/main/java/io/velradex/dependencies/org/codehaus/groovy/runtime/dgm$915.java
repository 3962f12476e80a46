/*
 * Invokes ProcessGroovyMethods.withWriter for a Process receiver and a single Closure argument and
 * always returns null; apart from an exception, nothing the target does is passed back to the
 * dynamic caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ProcessGroovyMethods.withWriter(java.lang.Process,io.velradex.dependencies.groovy.lang.Closure)*/
public class dgm$915 extends GeneratedMetaMethod {

    public dgm$915(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        ProcessGroovyMethods.withWriter((java.lang.Process) object, (Closure) arguments[0]);
        
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // The receiver is cast to Process inside the call expression, so a wrong receiver type
        // surfaces as ClassCastException from this method rather than from the target.
        ProcessGroovyMethods.withWriter((java.lang.Process) object, (Closure) argumentArray[0]);
        
        return null;
    }
}
