/*
 * Registers PlatformSpecRunner's four-argument invoke for renaming and supplies the end-of-class
 * visitor that adds its replacement. It changes no method body itself, so the class's other
 * methods keep their own code.
 */
package io.velradex.onpremise.agents.integrations.spock;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.infra.utils.SlCollections;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

/**
 * Renames PlatformSpecRunner.invoke so that SpockPlatformSpecRunnerEndVisitor can add a replacement
 * that asks SpockSpecificationWeavingHelper whether to run a feature and reports its end.
 */
public class SpockPlatformSpecRunnerMethodVisitorCreator extends MatchMethodVisitorCreator {

    public SpockPlatformSpecRunnerMethodVisitorCreator() {
        // Only this exact descriptor is renamed; an invoke with another signature stays as it is.
        methodsToRename.put("invoke", SlCollections.newHashSet(new String[]{
                "(Lorg/spockframework/runtime/SpockExecutionContext;Ljava/lang/Object;Lorg/spockframework/runtime/model/MethodInfo;[Ljava/lang/Object;)V"}));
    }

    @Override
    public ClassVisitEndVisitor classVisitEndVisitor() {
        return new SpockPlatformSpecRunnerEndVisitor();
    }

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        // Null for every method: this creator only renames and adds, it weaves no body.
        return null;
    }
}
