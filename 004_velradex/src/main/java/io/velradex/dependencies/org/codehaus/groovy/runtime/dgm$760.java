/*
 * Wraps a List through withEagerDefault. In the Groovy library, reading an index beyond the end
 * fills that slot and every gap before it from the Closure, which receives each index. invoke
 * casts the raw arguments directly, and doMethodInvoke coerces them first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$760 extends GeneratedMetaMethod {
    public dgm$760(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.withEagerDefault((List) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        Object[] argumentsCopy = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.withEagerDefault((List) object, (Closure) argumentsCopy[0]);
    }
}
