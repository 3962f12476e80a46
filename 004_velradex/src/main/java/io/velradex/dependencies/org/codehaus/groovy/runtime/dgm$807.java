/*
 * Exposes DateGroovyMethods.upto for java.util.Date receivers, running a closure for each day from
 * the receiver through an end date. It is called for its effects, so both entry points return
 * null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;

public class dgm$807 extends GeneratedMetaMethod
{
  public dgm$807(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // args[0] must be a Date and args[1] a Closure, or the casts fail with ClassCastException. A
    // receiver equal to the end date gives a single closure call.
    DateGroovyMethods.upto((Date)object, (Date)args[0], (Closure)args[1]);

    return null;
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    DateGroovyMethods.upto((Date)object, (Date)arguments[0], (Closure)arguments[1]);

    return null;
  }
}
