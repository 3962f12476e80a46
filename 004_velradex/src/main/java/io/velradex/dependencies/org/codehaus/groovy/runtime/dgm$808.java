/*
 * Exposes EncodingGroovyMethods.decodeBase64 for String receivers, returning the bytes that the
 * Base64 text encodes. Neither entry point reads an argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$808 extends GeneratedMetaMethod
{
  public dgm$808(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes)
  {
    super(name, declaringClass, returnType, parameterTypes);
  }

  public Object invoke(Object object, Object[] args) {
    // Every 4 Base64 characters decode to 3 bytes, so 8 characters without padding give a 6-byte
    // array.
    return EncodingGroovyMethods.decodeBase64((String)object);
  }

  public final Object doMethodInvoke(Object object, Object[] argumentArray)
  {
    coerceArgumentsToClasses(argumentArray);
    return EncodingGroovyMethods.decodeBase64((String)object);
  }
}
