/*
 * Exposes DateGroovyMethods.previous for java.util.Date receivers, returning the date one day
 * earlier, so the 10th gives the 9th. Neither entry point reads an argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;

public class dgm$798 extends GeneratedMetaMethod
{
  public dgm$798(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // A java.sql.Date receiver also passes this cast, because it is a subclass of java.util.Date.
    return DateGroovyMethods.previous((Date)object);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    coerceArgumentsToClasses(argumentArray);
    return DateGroovyMethods.previous((Date)object);
  }
}
