/*
 * Exposes DateGroovyMethods.putAt for java.util.Date receivers, setting one calendar field of the
 * date. The target returns nothing, so both entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Date;

public class dgm$800 extends GeneratedMetaMethod
{
  public dgm$800(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // Both arguments are unboxed to int: args[0] names a Calendar field such as
    // Calendar.DAY_OF_MONTH and args[1] its value. So (Calendar.DAY_OF_MONTH, 1) moves the
    // receiver to the first day of its month.
    DateGroovyMethods.putAt((Date)object, DefaultTypeTransformation.intUnbox(args[0]), DefaultTypeTransformation.intUnbox(args[1]));

    return null;
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    DateGroovyMethods.putAt((Date)object, DefaultTypeTransformation.intUnbox(arguments[0]), DefaultTypeTransformation.intUnbox(arguments[1]));

    return null;
  }
}
