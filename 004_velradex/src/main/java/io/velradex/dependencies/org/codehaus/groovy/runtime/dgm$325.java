/*
 * Adapts indexed on an Iterator receiver with one int argument to DefaultGroovyMethods.indexed,
 * converting the boxed argument to a primitive int through DefaultTypeTransformation.intUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$325 extends GeneratedMetaMethod{

    public dgm$325(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args[0] arrives as an Object, so intUnbox turns it into the primitive int the call needs,
     * and a receiver that is not an Iterator throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.indexed((java.util.Iterator) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.indexed((java.util.Iterator) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }
}
