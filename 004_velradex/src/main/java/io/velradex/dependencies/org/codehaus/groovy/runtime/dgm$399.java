/*
 * Forwards max on an Iterator receiver with a Comparator argument to DefaultGroovyMethods, using
 * raw casts for both.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;
import java.util.Iterator;

public class dgm$399 extends GeneratedMetaMethod  {
    public dgm$399(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // No coercion on this path: args[0] must already be a Comparator or null, since casting
        // null succeeds in Java.
        return DefaultGroovyMethods.max((Iterator)object, (Comparator)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // Same call as the unchecked path, but on the coerced array.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Iterator)object, (Comparator)args[0]);
    }
}
