/*
 * Exposes DateGroovyMethods.updated for java.util.Date receivers. It takes a map of field settings
 * and returns the resulting date to the caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;
import java.util.Map;

public class dgm$805 extends GeneratedMetaMethod
{
  public dgm$805(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // args[0] must be a Map. The receiver is cast to java.util.Date, so a Calendar receiver fails
    // here with ClassCastException.
    return DateGroovyMethods.updated((Date)object, (Map)args[0]);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    return DateGroovyMethods.updated((Date)object, (Map)arguments[0]);
  }
}
