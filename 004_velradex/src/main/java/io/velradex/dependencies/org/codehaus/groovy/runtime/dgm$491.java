/*
 * Prints one value with a Closure as receiver through DefaultGroovyMethods.print. The print call
 * returns nothing, so both entry points return null to the meta-method caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$491 extends GeneratedMetaMethod {
    public dgm$491(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // args[0] is passed as a plain Object, so any value, including null, is handed to print.
        DefaultGroovyMethods.print((Closure) object, args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are coerced to the declared parameter classes before print is called.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.print((Closure) object, argumentArray[0]);
        return null;
    }

}
