/*
 * Exposes setMetaClass on a GroovyObject receiver, with the first argument cast to MetaClass. The
 * call is used only for its effect, so both entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.GroovyObject;
import io.velradex.dependencies.groovy.lang.MetaClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$541 extends GeneratedMetaMethod {
    public dgm$541(java.lang.String name, CachedClass declaringClass, Class cls, Class[] pt) {
        super(name, declaringClass, cls, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a GroovyObject, or a first argument that is not a MetaClass,
        // throws ClassCastException before anything is assigned.
        DefaultGroovyMethods.setMetaClass((GroovyObject)object, (MetaClass)args[0]);
        // null is returned because the call itself yields no value to hand back.
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are coerced to the declared parameter types before the MetaClass cast reads
        // entry 0.
        Object[] coercedArgumentArray = coerceArgumentsToClasses(argumentArray);
         DefaultGroovyMethods.setMetaClass((GroovyObject)object, (MetaClass)coercedArgumentArray[0]);
         return null; 
    }
}
