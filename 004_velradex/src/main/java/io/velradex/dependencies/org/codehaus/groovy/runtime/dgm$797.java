/*
 * Exposes DateGroovyMethods.previous for java.util.Calendar receivers, yielding the calendar one
 * day earlier. No argument is read, so both entry points depend only on the receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Calendar;

public class dgm$797 extends GeneratedMetaMethod
{
  public dgm$797(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // A receiver that is not a Calendar throws ClassCastException before any date arithmetic runs.
    return DateGroovyMethods.previous((Calendar)object);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    coerceArgumentsToClasses(argumentArray);
    return DateGroovyMethods.previous((Calendar)object);
  }
}
