/*
 * Exposes DateGroovyMethods.toCalendar for java.util.Date receivers, returning a Calendar for the
 * same point in time. No argument is read by either entry point.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;

public class dgm$803 extends GeneratedMetaMethod
{
  public dgm$803(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // A null receiver passes the cast and reaches toCalendar, while any non-Date receiver fails
    // here with ClassCastException.
    return DateGroovyMethods.toCalendar((Date)object);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    coerceArgumentsToClasses(argumentArray);
    return DateGroovyMethods.toCalendar((Date)object);
  }
}
