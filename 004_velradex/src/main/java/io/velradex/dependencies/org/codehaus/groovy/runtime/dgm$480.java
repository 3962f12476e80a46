/*
 * Adds a single element to a sorted set through DefaultGroovyMethods.plus and returns a SortedSet.
 * For example, {1, 3} plus 2 gives {1, 2, 3}, because the set stays ordered.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$480 extends GeneratedMetaMethod {
    public dgm$480(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // args[0] is passed as a plain Object. The element must still compare with the set's
        // existing members.
        return DefaultGroovyMethods.plus((SortedSet) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion to the declared parameter class happens before plus is called.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((SortedSet) object, argumentArray[0]);
    }

}
