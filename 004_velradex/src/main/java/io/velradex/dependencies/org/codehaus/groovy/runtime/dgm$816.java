/*
 * Exposes IOGroovyMethods.eachByte for InputStream receivers, calling a closure once for each byte
 * read from the stream. The read can raise checked exceptions such as IOException. So both entry
 * points catch every Throwable and hand it to lowEffortRethrow, which rethrows it unchanged;
 * otherwise they return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$816 extends GeneratedMetaMethod
{
  public dgm$816(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public java.lang.Object invoke(java.lang.Object object, java.lang.Object[] args) {
    try {
      // args[0] must be the closure. A non-Closure argument raises ClassCastException, which is
      // caught and rethrown like any other failure.
      IOGroovyMethods.eachByte((InputStream)object, (Closure)args[0]);
      return null;
    }
    catch (java.lang.Throwable throwable) {
      // The leading throw lets the compiler treat this branch as ending, even though
      // lowEffortRethrow always throws and never returns a value.
      throw lowEffortRethrow(throwable);
    }
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray) {
    try {
      java.lang.Object[] arguments = coerceArgumentsToClasses(argumentArray);
      IOGroovyMethods.eachByte((InputStream)object, (Closure)arguments[0]);
      return null;
    }
    catch (java.lang.Throwable throwable) {
      throw lowEffortRethrow(throwable);
    }
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException lowEffortRethrow(Throwable t) throws T
  {
    // The cast to T is unchecked and erased at runtime, so the original throwable propagates as
    // is, with no wrapping. Callers infer T as RuntimeException, which keeps checked types out of
    // their throws clauses.
    throw (T) t;
  }
}
