/*
 * Routes meta-method calls to DefaultGroovyMethods.mixin for a MetaClass receiver and a List
 * argument, so a List can be handed to mixin. The reported result is always null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.MetaClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$434 extends GeneratedMetaMethod {

    public dgm$434(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The cast is only to raw List, so the element types are not checked here. null is returned
     * regardless of what mixin does.
     */
    public Object invoke(Object object, Object[] args) {
         DefaultGroovyMethods.mixin((MetaClass) object, (List) args[0]); return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
DefaultGroovyMethods.mixin((MetaClass) object, (List) argumentArray[0]); return null;}

}
