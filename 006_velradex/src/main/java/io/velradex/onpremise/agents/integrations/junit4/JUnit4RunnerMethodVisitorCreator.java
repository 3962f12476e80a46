/*
 * Sets up runner classes for describeChild interception. It registers
 * describeChild(FrameworkMethod) in methodsToRename and supplies CreateDescribeChildEndVisitor to
 * emit a replacement at class end.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.infra.utils.SlCollections;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

public class JUnit4RunnerMethodVisitorCreator extends MatchMethodVisitorCreator {

    public JUnit4RunnerMethodVisitorCreator(){
        // This descriptor must match the one the generated method calls on
        // slRenamed_describeChild.
        methodsToRename.put("describeChild", SlCollections.newHashSet("(Lorg/junit/runners/model/FrameworkMethod;)Lorg/junit/runner/Description;"));
    }

    @Override
    public ClassVisitEndVisitor classVisitEndVisitor() {
        return new CreateDescribeChildEndVisitor();
    }

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String
            className) {

        // No visitor is returned for any method; the work is done through renaming and the
        // end-of-class visitor.
        return null;
    }
}
