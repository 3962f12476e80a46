/*
 * Routes max on an Iterable receiver with a Closure argument to DefaultGroovyMethods, in an
 * unchecked form and a form that first coerces the arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$396 extends GeneratedMetaMethod  {
    public dgm$396(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.max((Iterable<?>)object, (Closure<?>)(args[0]));
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // Only the first coerced element is used; extra arguments are ignored, and an empty array
        // throws ArrayIndexOutOfBoundsException.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Iterable<?>)object, (Closure<?>)(args[0]));
    }
}
