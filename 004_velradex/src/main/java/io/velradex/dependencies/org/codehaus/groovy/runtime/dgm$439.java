/*
 * Wraps DefaultGroovyMethods.multiply for a Character receiver and a Character argument. Both are
 * cast to Character, so Java chooses that overload.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$439 extends GeneratedMetaMethod {

    public dgm$439(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return  DefaultGroovyMethods.multiply((Character) object, (Character) args[0]);
    }

    /**
     * Coercion comes first, so a converted argument reaches the Character cast. The raw-cast
     * invoke path skips this step.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
return DefaultGroovyMethods.multiply((Character) object, (Character) argumentArray[0]);}

}
