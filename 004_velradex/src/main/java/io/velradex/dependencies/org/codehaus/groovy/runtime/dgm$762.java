/*
 * Routes withIndex for an Iterator receiver with an int start offset. For example, an offset of 1
 * pairs elements a and b with 1 and 2. Both entry points cast the receiver and unbox the offset.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Iterator;

public class dgm$762 extends GeneratedMetaMethod {
    public dgm$762(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // intUnbox converts the boxed first argument into the primitive int offset that withIndex
        // takes.
        return DefaultGroovyMethods.withIndex((Iterator) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.withIndex((Iterator) object, DefaultTypeTransformation.intUnbox(argumentsCopy[0]));
    }
}
