/*
 * Sends a call on a list, given an index and an iterable, to DefaultGroovyMethods.plus, which
 * returns a list with the iterable's items placed at that index. Both entry points use the same
 * casts. They differ only in whether the arguments are coerced first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$472 extends GeneratedMetaMethod {
    public dgm$472(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] args) {
        // args[0] must hold a boxed number, which intUnbox turns into the int index. args[1] must
        // be an Iterable, or the cast throws ClassCastException.
        return DefaultGroovyMethods.plus((List) object, DefaultTypeTransformation.intUnbox((Object) args[0]), (Iterable) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Each argument is first coerced to its declared parameter class, so a value that needs
        // converting is converted before the casts below.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((List) object, DefaultTypeTransformation.intUnbox((Object) argumentArray[0]), (Iterable) argumentArray[1]);
    }

}
