/*
 * Method visitor that records only annotations. Each one gets a DebugSignatureAnnotationVisitor
 * writing into the list the class visitor passed in, which is that method's annotation list. No
 * delegate is set, so nothing else is forwarded.
 */
package io.velradex.onpremise.agents.testlistener.debug.visitors;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugAnnotationInfo;

import java.util.List;

public class DebugSignatureMethodVisitor extends MethodVisitor {

    private List<DebugAnnotationInfo> debugAnnotationInfoList;

    public DebugSignatureMethodVisitor(List<DebugAnnotationInfo> debugAnnotationInfoList) {
        super(Opcodes.ASM9);
        this.debugAnnotationInfoList = debugAnnotationInfoList;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        return new DebugSignatureAnnotationVisitor(descriptor, debugAnnotationInfoList);
    }
}
