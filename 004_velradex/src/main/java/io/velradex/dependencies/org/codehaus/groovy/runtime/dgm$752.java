/*
 * Binds upto to a BigInteger receiver; for example, a receiver of 1 with an end of 3 calls the
 * closure with 1, 2 and 3. A receiver of any other type fails the cast with ClassCastException.
 * doMethodInvoke coerces the arguments before its casts, and both methods return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigInteger;

public class dgm$752 extends GeneratedMetaMethod {
    public dgm$752(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.upto((BigInteger) object, (Number) args[0], (Closure) args[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        DefaultGroovyMethods.upto((BigInteger) object, (Number) argumentsCopy[0], (Closure) argumentsCopy[1]);
        return null;
    }
}
