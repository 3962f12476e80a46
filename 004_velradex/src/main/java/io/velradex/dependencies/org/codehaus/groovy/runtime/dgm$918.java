/*
 * Appends text from a Reader to a File via ResourceGroovyMethods.append and returns null; invoke
 * and doMethodInvoke differ only in whether the argument array is first replaced by
 * coerceArgumentsToClasses.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.append(java.io.File,java.io.Reader)*/
public class dgm$918 extends GeneratedMetaMethod {

    public dgm$918(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
        ResourceGroovyMethods.append((java.io.File) object, (java.io.Reader) arguments[0]);}
        catch (Throwable e) {
        // The throw keyword is needed for the compiler even though rethrow never returns normally;
        // rethrow throws the caught Throwable itself, so callers see the original exception type.
        throw rethrow(e);
        }
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        try {argumentArray = coerceArgumentsToClasses(argumentArray);
        ResourceGroovyMethods.append((java.io.File) object, (java.io.Reader) argumentArray[0]);
        }
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
        throw (T) t;
    }
}
