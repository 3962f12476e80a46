/*
 * Exposes DefaultGroovyMethods.collectEntries for Map receivers. Each entry of the receiver goes
 * to a closure, and the entries it produces are gathered into a caller-supplied map, which is
 * returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$81 extends GeneratedMetaMethod
{
  public dgm$81(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // args[0] is the collector map and args[1] the closure. For example, a two-entry receiver with
    // a closure that doubles each value fills the collector with two entries holding the doubled
    // values.
    return DefaultGroovyMethods.collectEntries((Map)object, (Map)args[0], (Closure)args[1]);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    return DefaultGroovyMethods.collectEntries((Map)object, (Map)arguments[0], (Closure)arguments[1]);
  }
}
