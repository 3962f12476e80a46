/*
 * Exposes EncodingGroovyMethods.encodeHex for primitive byte[] receivers, returning the bytes
 * written as hexadecimal text. Neither entry point reads an argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$814 extends GeneratedMetaMethod
{
  public dgm$814(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // Each byte becomes two hex digits, so a 3-byte array encodes to 6 characters.
    return EncodingGroovyMethods.encodeHex((byte[])object);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    coerceArgumentsToClasses(argumentArray);
    return EncodingGroovyMethods.encodeHex((byte[])object);
  }
}
