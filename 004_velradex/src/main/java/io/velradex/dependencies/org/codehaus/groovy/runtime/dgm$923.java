/*
 * Calls ResourceGroovyMethods.append with a File receiver, an uncast Object and a String, then
 * returns null; any Throwable, checked ones included, is caught and thrown again unchanged through
 * rethrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/** Meta class for method io.velradex.dependencies.org.codehaus.groovy.runtime.ResourceGroovyMethods.append(java.io.File,java.lang.Object,java.lang.String)*/
public class dgm$923 extends GeneratedMetaMethod {

    public dgm$923(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
        ResourceGroovyMethods.append((java.io.File) object, arguments[0], (java.lang.String) arguments[1]);}
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        try {argumentArray = coerceArgumentsToClasses(argumentArray);
        // Only the receiver and the second element are cast; the first element goes to append as
        // whatever the coerced array holds, possibly null.
        ResourceGroovyMethods.append((java.io.File) object, argumentArray[0], (java.lang.String) argumentArray[1]);
        }
        catch (Throwable e) {
        throw rethrow(e);
        }
        return null;
    }
    /**
     * The RuntimeException return type exists only for the throw rethrow(e) idiom; this method
     * always throws.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
        throw (T) t;
    }
}
