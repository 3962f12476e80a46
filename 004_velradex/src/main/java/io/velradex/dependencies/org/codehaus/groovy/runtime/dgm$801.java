/*
 * Exposes DateGroovyMethods.set for Calendar receivers, applying a map of field settings to the
 * calendar. The target returns nothing, so both entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Calendar;
import java.util.Map;

public class dgm$801 extends GeneratedMetaMethod
{
  public dgm$801(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // args[0] must be a Map or null, and any other type fails with ClassCastException at the cast,
    // before set is reached.
    DateGroovyMethods.set((Calendar)object, (Map)args[0]);

    return null;
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    DateGroovyMethods.set((Calendar)object, (Map)arguments[0]);

    return null;
  }
}
