/*
 * Exposes EncodingGroovyMethods.decodeHex for String receivers, returning the bytes written as
 * hexadecimal digits. Neither entry point reads an argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$809 extends GeneratedMetaMethod
{
  public dgm$809(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // Two hex digits form one byte, so a 6-character string gives a 3-byte array.
    return EncodingGroovyMethods.decodeHex((String)object);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    coerceArgumentsToClasses(argumentArray);
    return EncodingGroovyMethods.decodeHex((String)object);
  }
}
