/*
 * Forwards an asType call on a File to ResourceGroovyMethods.asType with the requested Class
 * argument and returns whatever object that call produces.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.asType(java.io.File,java.lang.Class)*/
public class dgm$924 extends GeneratedMetaMethod {

    public dgm$924(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        // The first argument must be a Class object; anything else fails this cast with
        // ClassCastException before asType runs.
        return ResourceGroovyMethods.asType((java.io.File) object, (java.lang.Class) arguments[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return ResourceGroovyMethods.asType((java.io.File) object, (java.lang.Class) argumentArray[0]);
    }
}
