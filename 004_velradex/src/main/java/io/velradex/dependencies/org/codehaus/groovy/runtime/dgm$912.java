/*
 * Forwards waitForProcessOutput on a Process, with two OutputStream arguments, to
 * ProcessGroovyMethods and returns null; doMethodInvoke differs from invoke only in passing the
 * array through coerceArgumentsToClasses before reading it.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ProcessGroovyMethods.waitForProcessOutput(java.lang.Process,java.io.OutputStream,java.io.OutputStream)*/
public class dgm$912 extends GeneratedMetaMethod {

    public dgm$912(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        // Position matters: arguments[0] and arguments[1] go to the target's first and second
        // OutputStream parameters in that order. A null element is passed on as null, and an
        // element that is not a stream throws ClassCastException.
        ProcessGroovyMethods.waitForProcessOutput((java.lang.Process) object, (java.io.OutputStream) arguments[0], (java.io.OutputStream) arguments[1]);
        
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.waitForProcessOutput((java.lang.Process) object, (java.io.OutputStream) argumentArray[0], (java.io.OutputStream) argumentArray[1]);
        
        return null;
    }
}
