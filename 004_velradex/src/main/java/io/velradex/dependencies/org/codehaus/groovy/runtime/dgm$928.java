/*
 * Calls ResourceGroovyMethods.directorySize on a File receiver, boxes the primitive result with
 * DefaultTypeTransformation.box and returns it. The return sits inside the try, so a failure from
 * directorySize or from coercion leaves through rethrow as the original Throwable, and no fallback
 * value is needed after the catch.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.directorySize(java.io.File)*/
public class dgm$928 extends GeneratedMetaMethod {

    public dgm$928(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
        return DefaultTypeTransformation.box(ResourceGroovyMethods.directorySize((java.io.File) object));}
        catch (Throwable e) {
        // rethrow never returns; writing throw here is what lets the compiler accept a method with
        // no return statement after the catch.
        throw rethrow(e);
        }
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        try {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(ResourceGroovyMethods.directorySize((java.io.File) object));
        }
        catch (Throwable e) {
        throw rethrow(e);
        }
    }
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
        throw (T) t;
    }
}
