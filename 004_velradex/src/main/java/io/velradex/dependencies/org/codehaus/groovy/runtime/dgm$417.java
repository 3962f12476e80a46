/*
 * Binds minus with a Character receiver and a Number argument to DefaultGroovyMethods, in an
 * unchecked and a coercing form.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$417 extends GeneratedMetaMethod  {
    public dgm$417(String name, CachedClass declaringClass, Class returnType, Class[] param){
        super(name, declaringClass, returnType, param);
    }
    public Object invoke(Object object, Object[] args) {
        // Any Number subclass, such as Integer or BigDecimal, passes the second cast; a Character
        // argument does not, since Character is not a Number.
        return DefaultGroovyMethods.minus((Character)object, (Number)args[0]);
    }
    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((Character)object, (Number)args[0]);
    }
}
