/*
 * Exposes DefaultGroovyMethods.collectEntries for an Iterator receiver with a caller-supplied Map
 * and a Closure. It returns that map filled with the entries the closure produces from each
 * element.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;
import java.util.Map;

public class dgm$80 extends GeneratedMetaMethod
{
  public dgm$80(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // args[0] is the collector map and args[1] the closure. Iterating consumes the receiver, so a
    // second call with the same iterator sees only the elements left over.
    return DefaultGroovyMethods.collectEntries((Iterator)object, (Map)args[0], (Closure)args[1]);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    return DefaultGroovyMethods.collectEntries((Iterator)object, (Map)arguments[0], (Closure)arguments[1]);
  }
}
