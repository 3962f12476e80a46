/*
 * Exposes DefaultGroovyMethods.toUnique for an Iterator receiver with a Comparator argument. The
 * receiver is cast to Iterator and the first argument to Comparator.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;
import java.util.Iterator;

public class dgm$718 extends GeneratedMetaMethod {
    public dgm$718(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Uses args exactly as passed, so args[0] must already implement Comparator, otherwise a
     * ClassCastException follows.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((Iterator)object, (Comparator)args[0]);
    }

    /**
     * Coerces the argument array toward the declared parameter classes, then delegates with the
     * same Iterator and Comparator casts as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((Iterator)object, (Comparator)argumentArray[0]);
    }
}
