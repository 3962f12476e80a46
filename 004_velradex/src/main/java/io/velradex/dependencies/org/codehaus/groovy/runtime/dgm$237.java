/*
 * Wraps flatten for a SortedSet receiver: invoke and doMethodInvoke both cast the target to
 * SortedSet and return whatever DefaultGroovyMethods.flatten gives back.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;

import java.util.SortedSet;

public class dgm$237 extends io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod {
    public dgm$237(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.flatten((SortedSet) object);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The SortedSet cast picks the flatten overload at compile time, so a receiver that is
        // only a plain Set throws ClassCastException here.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.flatten((SortedSet) object);
    }
}
