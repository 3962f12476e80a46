/*
 * Exposes DateGroovyMethods.updated for Calendar receivers, returning the calendar that results
 * from applying a map of field settings. Unlike the set form, its result goes back to the caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Calendar;
import java.util.Map;

public class dgm$804 extends GeneratedMetaMethod
{
  public dgm$804(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // args[0] must be a Map. Both entry points return whatever updated returns rather than null,
    // in contrast with the set entry points.
    return DateGroovyMethods.updated((Calendar)object, (Map)args[0]);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    return DateGroovyMethods.updated((Calendar)object, (Map)arguments[0]);
  }
}
