/*
 * Exposes DateGroovyMethods.plus(Date, int) as a meta-method on java.util.Date receivers. It
 * returns a date the given number of days later. The constructor only forwards the name, owning
 * class, return type and parameter types to GeneratedMetaMethod.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Date;

public class dgm$795 extends GeneratedMetaMethod
{
  public dgm$795(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // args[0] must be a Number, and intUnbox turns an Integer 3 into int 3, so a receiver on the
    // 10th yields the 13th. doMethodInvoke does the same after coercing the arguments to the
    // parameter types.
    return DateGroovyMethods.plus((Date)object, DefaultTypeTransformation.intUnbox(args[0]));
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    return DateGroovyMethods.plus((Date)object, DefaultTypeTransformation.intUnbox(arguments[0]));
  }
}
