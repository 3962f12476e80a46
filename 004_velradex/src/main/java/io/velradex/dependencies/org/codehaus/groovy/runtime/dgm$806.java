/*
 * Exposes DateGroovyMethods.upto for Calendar receivers, calling a closure once per day from the
 * receiver up to an end calendar. The loop runs for its effects, so both entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Calendar;

public class dgm$806 extends GeneratedMetaMethod
{
  public dgm$806(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // args[0] is the end calendar and args[1] the closure. Going from the 1st to the 3rd, the
    // closure runs three times: once each for the 1st, the 2nd and the 3rd.
    DateGroovyMethods.upto((Calendar)object, (Calendar)args[0], (Closure)args[1]);

    return null;
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    DateGroovyMethods.upto((Calendar)object, (Calendar)arguments[0], (Closure)arguments[1]);

    return null;
  }
}
