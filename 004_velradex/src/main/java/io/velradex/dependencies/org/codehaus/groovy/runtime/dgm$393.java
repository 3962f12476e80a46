/*
 * Exposes DefaultGroovyMethods.max over an Iterator receiver as a meta method, casting the
 * receiver and ignoring any arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$393 extends GeneratedMetaMethod  {
    public dgm$393(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.max((Iterator)object);
    }
    /**
     * The coerced array is dropped because no argument reaches max; a receiver that is not an
     * Iterator throws ClassCastException at the cast below.
     */
    public final Object doMethodInvoke(Object object,Object[] args){
        coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Iterator)object);
    }
}
