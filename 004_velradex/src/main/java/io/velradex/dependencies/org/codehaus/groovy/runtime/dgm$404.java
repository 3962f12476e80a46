/*
 * Binds min for an Iterable receiver to DefaultGroovyMethods; args is never read on either path.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$404 extends GeneratedMetaMethod  {
    public dgm$404(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.min((Iterable<?>)object);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // The return value of coerceArgumentsToClasses is dropped; only the call itself is made
        // before the receiver is cast.
        coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Iterable<?>)object);
    }
}
