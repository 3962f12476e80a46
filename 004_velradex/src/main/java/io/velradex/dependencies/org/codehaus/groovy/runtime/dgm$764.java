/*
 * Routes withIndex for an Iterable receiver with an int start offset. For example, with elements
 * x, y, z and an offset of 5, the pairs are x with 5, y with 6 and z with 7.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$764 extends GeneratedMetaMethod {
    public dgm$764(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // intUnbox turns the boxed offset argument into the primitive int that this withIndex
        // overload takes.
        return DefaultGroovyMethods.withIndex((Iterable) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.withIndex((Iterable) object, DefaultTypeTransformation.intUnbox(argumentsCopy[0]));
    }
}
