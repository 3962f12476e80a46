/*
 * Configures instrumentation for the JUnitParams runner. It registers the existing describeMethod
 * in the inherited methodsToRename map and supplies the end visitor that generates a new
 * describeMethod. It returns no per-method visitor.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.infra.utils.SlCollections;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

public class JUnit4ParamsRunnerMethodVisitorCreator extends MatchMethodVisitorCreator {

  public JUnit4ParamsRunnerMethodVisitorCreator() {
    // Only the exact FrameworkMethod-to-Description descriptor is matched, the same one the
    // generated method uses.
    methodsToRename.put("describeMethod", SlCollections.newHashSet(new String[]{
        "(Lorg/junit/runners/model/FrameworkMethod;)Lorg/junit/runner/Description;"}));
  }

  @Override
  public ClassVisitEndVisitor classVisitEndVisitor() {
    return new CreateJUnitParamsRunnerDescribeMethodEndVisitor();
  }

  @Override
  public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature,
      String[] exceptions, MethodVisitor mv, String className) {
    return null;
  }
}
