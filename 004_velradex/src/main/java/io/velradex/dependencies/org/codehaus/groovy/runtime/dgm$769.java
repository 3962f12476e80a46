/*
 * Routes xor for two BitSets. In the Groovy library, this returns a new BitSet holding the bits
 * set in exactly one operand; for example, bits 0 and 1 xor bits 1 and 2 give bits 0 and 2.
 * doMethodInvoke coerces the argument before casting it.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.BitSet;

public class dgm$769 extends GeneratedMetaMethod {
    public dgm$769(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.xor((BitSet) object, (BitSet) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.xor((BitSet) object, (BitSet) argumentsCopy[0]);
    }
}
