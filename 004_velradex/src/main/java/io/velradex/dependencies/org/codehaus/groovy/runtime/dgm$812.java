/*
 * Exposes EncodingGroovyMethods.encodeBase64 with a chunking flag for primitive byte[] receivers.
 * doMethodInvoke coerces the flag argument first, while invoke unboxes it directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$812 extends GeneratedMetaMethod
{
  public dgm$812(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // booleanUnbox turns args[0] into the chunked flag. True asks for Base64 output broken into
    // lines, and false yields one unbroken run of characters, 8 for a 6-byte array.
    return EncodingGroovyMethods.encodeBase64((byte[])object, DefaultTypeTransformation.booleanUnbox(args[0]));
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    Object[] arguments = coerceArgumentsToClasses(argumentArray);
    return EncodingGroovyMethods.encodeBase64((byte[])object, DefaultTypeTransformation.booleanUnbox(arguments[0]));
  }
}
