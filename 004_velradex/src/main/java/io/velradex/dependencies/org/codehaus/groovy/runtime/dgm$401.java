/*
 * Binds DefaultGroovyMethods.metaClass for a receiver that is itself a Class, with a Closure
 * argument; the receiver is the class object, not an instance of it.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$401 extends GeneratedMetaMethod  {
    public dgm$401(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.metaClass((Class<?>)object, (Closure<?>)(args[0]));
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        // Coerced arguments replace args first, so the Closure cast sees whatever value coercion
        // produced for position zero.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.metaClass((Class<?>)object, (Closure<?>)(args[0]));
    }
}
