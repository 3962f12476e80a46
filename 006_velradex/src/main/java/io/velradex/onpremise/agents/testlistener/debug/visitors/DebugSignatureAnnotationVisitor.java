/*
 * Collects one annotation's attribute values into a DebugAnnotationInfo as ASM reports them. It
 * adds the result to the shared list only at visitEnd, so the list receives the annotation after
 * all its attributes are recorded. The list is supplied by the class or method visitor and belongs
 * to that class's or method's snapshot. Array attributes are not recorded: visitArray is not
 * overridden and no delegate is set, so the base class returns null.
 */
package io.velradex.onpremise.agents.testlistener.debug.visitors;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugAnnotationAttrInfo;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugAnnotationInfo;

import java.util.List;

public class DebugSignatureAnnotationVisitor extends AnnotationVisitor {

    DebugAnnotationInfo debugAnnotationInfo;
    List<DebugAnnotationInfo> debugAnnotationInfoList;

    public DebugSignatureAnnotationVisitor(String descriptor, List<DebugAnnotationInfo> debugAnnotationInfoList) {
        super(Opcodes.ASM9);
        this.debugAnnotationInfo = new DebugAnnotationInfo(descriptor);
        this.debugAnnotationInfoList = debugAnnotationInfoList;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String name, String descriptor) {
        DebugAnnotationAttrInfo debugAnnotationAttrInfo = DebugAnnotationAttrInfo.builder()
                .name(name)
                .descriptor(descriptor)
                .build();
        debugAnnotationInfo.getAnnotationAttrInfos().add(debugAnnotationAttrInfo);
        // Only the nested annotation's name and type descriptor are kept. Returning null makes ASM
        // skip the nested annotation's own attributes.
        return null;
    }

    @Override
    public void visitEnum(String name, String descriptor, String value) {
        // For an enum attribute, the descriptor is the enum type and strValue is the constant's
        // name.
        DebugAnnotationAttrInfo debugAnnotationAttrInfo = DebugAnnotationAttrInfo.builder()
                .name(name)
                .descriptor(descriptor)
                .strValue(value)
                .build();
        debugAnnotationInfo.getAnnotationAttrInfos().add(debugAnnotationAttrInfo);
    }

    @Override
    public void visit(String name, Object value) {
        DebugAnnotationAttrInfo debugAnnotationAttrInfo = DebugAnnotationAttrInfo.builder()
                .name(name)
                .strValue(String.valueOf(value))
                .build();
        debugAnnotationInfo.getAnnotationAttrInfos().add(debugAnnotationAttrInfo);
    }

    @Override
    public void visitEnd() {
        debugAnnotationInfoList.add(debugAnnotationInfo);
    }

}
