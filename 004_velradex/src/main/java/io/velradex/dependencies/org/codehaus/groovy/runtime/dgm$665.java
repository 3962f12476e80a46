/*
 * Exposes DefaultGroovyMethods.toLowerCase for a Character receiver through the
 * GeneratedMetaMethod calling shape. Both entry points pass the toLowerCase result through
 * DefaultTypeTransformation.box so the result leaves as an Object; neither reads the arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$665 extends GeneratedMetaMethod {

    public dgm$665(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {

        return DefaultTypeTransformation.box(DefaultGroovyMethods.toLowerCase((Character)object));
    }

    /**
     * Coerces arguments through the superclass first; a receiver that is not a Character, such as
     * a one-letter String, fails the cast with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.toLowerCase((Character)object));
    }
}
