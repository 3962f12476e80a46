/*
 * Binds upto to a receiver handled as a primitive long, with a Number end and a Closure. Both
 * entry points return null, and only doMethodInvoke coerces the arguments first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$753 extends GeneratedMetaMethod {
    public dgm$753(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver arrives boxed and is turned into a primitive long by longUnbox before upto
        // sees it, instead of being cast as the other upto receivers are.
        DefaultGroovyMethods.upto(DefaultTypeTransformation.longUnbox(object), (Number) args[0], (Closure) args[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        DefaultGroovyMethods.upto(DefaultTypeTransformation.longUnbox(object), (Number) argumentsCopy[0], (Closure) argumentsCopy[1]);
        return null;
    }
}
