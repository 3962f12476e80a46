/*
 * Exposes DateGroovyMethods.putAt for Calendar receivers, the subscript-assignment form that sets
 * one calendar field. The target returns nothing, so both entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Calendar;

public class dgm$799 extends GeneratedMetaMethod
{
  public dgm$799(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // args[0] is the field constant and args[1] its new value, both unboxed to int. For example,
    // Calendar.MONTH (2) with 0 moves the receiver to January. Non-numeric arguments fail inside
    // intUnbox before putAt runs.
    DateGroovyMethods.putAt((Calendar)object, DefaultTypeTransformation.intUnbox(args[0]), DefaultTypeTransformation.intUnbox(args[1]));

    return null;
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    DateGroovyMethods.putAt((Calendar)object, DefaultTypeTransformation.intUnbox(arguments[0]), DefaultTypeTransformation.intUnbox(arguments[1]));

    return null;
  }
}
