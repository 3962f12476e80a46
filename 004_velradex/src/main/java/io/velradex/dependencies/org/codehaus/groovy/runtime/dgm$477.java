/*
 * Adds one element to a set through DefaultGroovyMethods.plus and returns the resulting set. For
 * example, a set {1, 2} plus 2 still gives {1, 2}, because a set keeps no duplicate.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$477 extends GeneratedMetaMethod {
    public dgm$477(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // The raw Set cast takes args[0] as an uncast Object. Any value, including null, is handed
        // to plus as the single element.
        return DefaultGroovyMethods.plus((Set) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion adjusts the element to the declared parameter class before plus sees it.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Set) object, argumentArray[0]);
    }

}
