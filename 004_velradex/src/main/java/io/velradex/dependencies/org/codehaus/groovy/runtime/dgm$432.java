/*
 * Exposes DefaultGroovyMethods.mixin for a MetaClass receiver and a Class array argument. Both
 * entry points ignore any result of mixin and return null to their caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.MetaClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$432 extends GeneratedMetaMethod {

    public dgm$432(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The first argument must itself be a Class[]. A null receiver or a null argument passes the
     * casts and reaches mixin as is.
     */
    public Object invoke(Object object, Object[] args) {
         DefaultGroovyMethods.mixin((MetaClass) object, (Class[]) args[0]); return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
DefaultGroovyMethods.mixin((MetaClass) object, (Class[]) argumentArray[0]); return null;}

}
