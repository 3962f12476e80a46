/*
 * Binds min for an Iterator receiver ordered by a Comparator argument to DefaultGroovyMethods,
 * with raw casts on both values.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;
import java.util.Iterator;

public class dgm$411 extends GeneratedMetaMethod {
    public dgm$411(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // This path skips coercion, so both the receiver and args[0] must already match their cast
        // types or ClassCastException is thrown.
        return DefaultGroovyMethods.min((Iterator)object, (Comparator)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Iterator)object, (Comparator)args[0]);
    }
}
