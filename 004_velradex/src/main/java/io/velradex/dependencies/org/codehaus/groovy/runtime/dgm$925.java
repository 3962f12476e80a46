/*
 * Forwards asWritable on a File receiver to ResourceGroovyMethods and returns its result; neither
 * entry point reads any argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.asWritable(java.io.File)*/
public class dgm$925 extends GeneratedMetaMethod {

    public dgm$925(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        // The receiver must be a File; the argument array is never indexed, so its length does not
        // matter here.
        return ResourceGroovyMethods.asWritable((java.io.File) object);
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return ResourceGroovyMethods.asWritable((java.io.File) object);
    }
}
