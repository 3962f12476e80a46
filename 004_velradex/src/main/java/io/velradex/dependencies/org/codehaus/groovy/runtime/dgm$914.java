/*
 * Invokes ProcessGroovyMethods.withOutputStream for a Process receiver and a Closure argument,
 * returning null; invoke casts the raw arguments, while doMethodInvoke first replaces the array
 * with the one coerceArgumentsToClasses returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ProcessGroovyMethods.withOutputStream(java.lang.Process,io.velradex.dependencies.groovy.lang.Closure)*/
public class dgm$914 extends GeneratedMetaMethod {

    public dgm$914(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        
        // Only arguments[0] is read; it must be a Closure or null, or the cast throws
        // ClassCastException before the target is reached.
        ProcessGroovyMethods.withOutputStream((java.lang.Process) object, (Closure) arguments[0]);
        
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.withOutputStream((java.lang.Process) object, (Closure) argumentArray[0]);
        
        return null;
    }
}
