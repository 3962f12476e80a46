/*
 * Builds a class transformation that adds a public onDestroy method to the listed classes. The
 * added method's body loads this, calls the superclass onDestroy with the same descriptor, and
 * returns. A wrapping visitor records the visited class's superclass name in visit. The
 * instruction lambda reads that field only when CreateMethod emits the body, so the superclass
 * name must already be set by then.
 */
package io.velradex.onpremise.agents.android.instrumentation.bytecode;

import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.bytecode.transform.transformations.ClassTransformation;
import io.velradex.bytecode.transform.transformations.clazz.CreateMethod;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

import java.util.List;

public class ComponentOnDestroyMethodCreation extends ClassTransformation {

    private final List<String> targetClassNames;
    /**
     * Shared mutable state: each class header overwrites it, and the lambda reads whatever value
     * was set last.
     */
    private String superClassInternalName;

    public ComponentOnDestroyMethodCreation(List<String> targetClassNames) {
        this.targetClassNames = targetClassNames;
    }

    @Override
    public ClassVisitor apply(ClassVisitor classVisitor) {

        // Reuses ON_DESTROY's access, name and descriptor, then adds a body of three steps: ALOAD
        // 0, INVOKESPECIAL on the superclass, RETURN.
        SpecificMethod onDestroyWithSuper = ComponentOnDestroyMethodTransformation.ON_DESTROY.toBuilder()
                .instruction(mv -> {
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, superClassInternalName, ComponentOnDestroyMethodTransformation.ON_DESTROY.getName(), ComponentOnDestroyMethodTransformation.ON_DESTROY.getDescriptor(), false);
                    mv.visitInsn(Opcodes.RETURN);
                })
                .build();
        // CreateMethod receives the target list, so the class names given here decide where the
        // method is added.
        CreateMethod createOnDestroyMethod = new CreateMethod(onDestroyWithSuper, targetClassNames);


        // The recording visitor sits outside CreateMethod's visitor, so it sees each class header
        // first.
        return new ClassVisitor(Opcodes.ASM7, createOnDestroyMethod.apply(classVisitor)) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                // Set before forwarding, so the name is in place before any later visitor in the
                // chain handles the class.
                ComponentOnDestroyMethodCreation.this.superClassInternalName = superName;
                cv.visit(version, access, name, signature, superName, interfaces);
            }
        };
    }
}
