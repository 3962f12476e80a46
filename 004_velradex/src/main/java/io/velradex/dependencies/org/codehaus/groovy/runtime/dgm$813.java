/*
 * Exposes EncodingGroovyMethods.encodeBase64 with a chunking flag for boxed Byte[] receivers.
 * doMethodInvoke coerces the flag argument before use, while invoke unboxes it as given.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$813 extends GeneratedMetaMethod
{
  public dgm$813(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // The receiver must be a boxed Byte[] or the cast fails. args[0] is unboxed to the chunked
    // flag, and with false 3 bytes give 4 characters on a single line.
    return EncodingGroovyMethods.encodeBase64((Byte[])object, DefaultTypeTransformation.booleanUnbox(args[0]));
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    return EncodingGroovyMethods.encodeBase64((Byte[])object, DefaultTypeTransformation.booleanUnbox(arguments[0]));
  }
}
