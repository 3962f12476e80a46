/*
 * Forwards asWritable on a File with one String argument to ResourceGroovyMethods and returns its
 * result unchanged to the dynamic caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.asWritable(java.io.File,java.lang.String)*/
public class dgm$926 extends GeneratedMetaMethod {

    public dgm$926(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        // A null first element passes the String cast and reaches asWritable as null; an element
        // that is not a String throws ClassCastException.
        return ResourceGroovyMethods.asWritable((java.io.File) object, (java.lang.String) arguments[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return ResourceGroovyMethods.asWritable((java.io.File) object, (java.lang.String) argumentArray[0]);
    }
}
