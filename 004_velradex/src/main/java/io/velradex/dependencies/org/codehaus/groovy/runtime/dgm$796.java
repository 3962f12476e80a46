/*
 * Exposes DateGroovyMethods.previous for java.sql.Date receivers, returning the day before. Both
 * entry points read no argument, so the result depends only on the receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.sql.Date;

public class dgm$796 extends GeneratedMetaMethod
{
  public dgm$796(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // The cast needs a java.sql.Date, so a plain java.util.Date receiver throws ClassCastException
    // here.
    return DateGroovyMethods.previous((Date)object);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    coerceArgumentsToClasses(argumentArray);
    return DateGroovyMethods.previous((Date)object);
  }
}
