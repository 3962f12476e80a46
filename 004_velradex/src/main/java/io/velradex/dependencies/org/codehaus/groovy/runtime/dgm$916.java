/*
 * Appends a byte array to a File via ResourceGroovyMethods.append when called through the
 * meta-method layer, returning null. Both entry points catch every Throwable and hand it to
 * rethrow, so checked exceptions from the write escape without being wrapped or declared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.append(java.io.File,byte[])*/
public class dgm$916 extends GeneratedMetaMethod {

    public dgm$916(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
        ResourceGroovyMethods.append((java.io.File) object, (byte[]) arguments[0]);}
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        try {argumentArray = coerceArgumentsToClasses(argumentArray);
        ResourceGroovyMethods.append((java.io.File) object, (byte[]) argumentArray[0]);
        }
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    /**
     * Sneaky throw: the unchecked cast to T is erased, so the original Throwable is thrown as is;
     * the RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
        throw (T) t;
    }
}
