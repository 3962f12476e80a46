/*
 * Lets a Process receiver take waitForOrKill through the meta-method layer. Each entry point casts
 * the receiver, turns the first argument into a primitive long and calls ProcessGroovyMethods,
 * then returns null because the target hands back no value.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ProcessGroovyMethods.waitForOrKill(java.lang.Process,long)*/
public class dgm$910 extends GeneratedMetaMethod {

    public dgm$910(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        // longUnbox converts the boxed first argument into the primitive long the target takes; an
        // empty array fails with ArrayIndexOutOfBoundsException before that.
        ProcessGroovyMethods.waitForOrKill((java.lang.Process) object, DefaultTypeTransformation.longUnbox(arguments[0]));
        
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.waitForOrKill((java.lang.Process) object, DefaultTypeTransformation.longUnbox(argumentArray[0]));
        
        return null;
    }
}
