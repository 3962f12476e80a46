/*
 * Merges two maps through DefaultGroovyMethods.plus, which returns a new map. The argument's
 * entries win on a shared key, so [a:1] plus [a:2, b:3] gives [a:2, b:3].
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$475 extends GeneratedMetaMethod {
    public dgm$475(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Map) object, (Map) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion to the declared Map parameter runs before the cast, and then the result is the
        // same as invoke's.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Map) object, (Map) argumentArray[0]);
    }

}
