/*
 * Forwards waitForProcessOutput on a Process, with two Appendable arguments, to
 * ProcessGroovyMethods and returns null; it mirrors the OutputStream form but casts both arguments
 * to Appendable.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ProcessGroovyMethods.waitForProcessOutput(java.lang.Process,java.lang.Appendable,java.lang.Appendable)*/
public class dgm$913 extends GeneratedMetaMethod {

    public dgm$913(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        ProcessGroovyMethods.waitForProcessOutput((java.lang.Process) object, (java.lang.Appendable) arguments[0], (java.lang.Appendable) arguments[1]);
        
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        // The two elements cast on the next line come from the array that coerceArgumentsToClasses
        // returns, not from the caller's original array.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.waitForProcessOutput((java.lang.Process) object, (java.lang.Appendable) argumentArray[0], (java.lang.Appendable) argumentArray[1]);
        
        return null;
    }
}
