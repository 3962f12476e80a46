/*
 * Routes collectEntries for an Iterator receiver with a target Map and no closure, and returns
 * what collectEntries returns. The call iterates the receiver. If the first argument is not a Map,
 * the cast fails before iteration starts. doMethodInvoke coerces the argument before casting.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;
import java.util.Map;

public class dgm$76 extends GeneratedMetaMethod {
    public dgm$76(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.collectEntries((Iterator) object, (Map) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.collectEntries((Iterator) object, (Map) argumentsCopy[0]);
    }
}
