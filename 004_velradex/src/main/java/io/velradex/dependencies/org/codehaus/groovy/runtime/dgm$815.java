/*
 * Exposes EncodingGroovyMethods.encodeHex for boxed Byte[] receivers, returning the bytes as
 * hexadecimal text. Neither entry point reads an argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$815 extends GeneratedMetaMethod
{
  public dgm$815(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // The cast requires a boxed Byte[] array. Each element then yields two hex digits, so 4
    // elements give 8 characters.
    return EncodingGroovyMethods.encodeHex((Byte[])object);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    coerceArgumentsToClasses(argumentArray);
    return EncodingGroovyMethods.encodeHex((Byte[])object);
  }
}
