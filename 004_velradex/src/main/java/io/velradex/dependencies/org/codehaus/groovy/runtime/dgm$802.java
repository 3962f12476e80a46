/*
 * Exposes DateGroovyMethods.set for java.util.Date receivers, changing the date from a map of
 * field settings. Nothing is returned, so both entry points yield null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;
import java.util.Map;

public class dgm$802 extends GeneratedMetaMethod
{
  public dgm$802(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // Casting args[0] to Map fails with ClassCastException for any non-map value, before
    // DateGroovyMethods.set is called.
    DateGroovyMethods.set((Date)object, (Map)args[0]);

    return null;
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    DateGroovyMethods.set((Date)object, (Map)arguments[0]);

    return null;
  }
}
