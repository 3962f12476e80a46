/*
 * Exposes EncodingGroovyMethods.encodeBase64 for primitive byte[] receivers, returning the Base64
 * text of the bytes. Neither entry point reads an argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$810 extends GeneratedMetaMethod
{
  public dgm$810(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // Three input bytes become four Base64 characters, so 6 bytes encode to 8 characters.
    return EncodingGroovyMethods.encodeBase64((byte[])object);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    coerceArgumentsToClasses(argumentArray);
    return EncodingGroovyMethods.encodeBase64((byte[])object);
  }
}
