/*
 * Calls ResourceGroovyMethods.deleteDir on a File receiver and returns its primitive result boxed
 * by DefaultTypeTransformation.box, so the meta-method layer gets an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.deleteDir(java.io.File)*/
public class dgm$927 extends GeneratedMetaMethod {

    public dgm$927(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        // There is no try block here and no throws clause, so the target declares no checked
        // exceptions and only unchecked ones can leave this call.
        return DefaultTypeTransformation.box(ResourceGroovyMethods.deleteDir((java.io.File) object));
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(ResourceGroovyMethods.deleteDir((java.io.File) object));
    }
}
