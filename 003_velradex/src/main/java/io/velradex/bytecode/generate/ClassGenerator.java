package io.velradex.bytecode.generate;

import io.velradex.bytecode.model.ClassCharacteristic;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

/**
 * Writes class files from a ClassCharacteristic and the methods to put in it. Every generated
 * class gets a public no-arg constructor calling its superclass's one.
 */
public class ClassGenerator {

    private static final String CONSTRUCTOR = "<init>";
    private static final String NO_ARGS_VOID = "()V";

    /**
     * The constructor is written first, then the methods in the given order.
     */
    public byte[] generate(ClassCharacteristic classCharacteristic, SpecificMethod... methods) {
        // Generated bodies are straight-line code, so no stack map frames are needed.
        ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        // The same superName feeds both the class header and the constructor's super call, so the
        // two always agree.
        String superName = toInternalName(classCharacteristic.getSuperName() != null
                ? classCharacteristic.getSuperName() : Object.class.getName());
        String[] interfaces = classCharacteristic.getIfaces().stream().map(ClassGenerator::toInternalName).toArray(String[]::new);
        // ACC_SUPER is added to the given flags on every class, as javac does.
        classWriter.visit(Opcodes.V1_8, classCharacteristic.getAccessFlag() | Opcodes.ACC_SUPER,
                toInternalName(classCharacteristic.getName()), null, superName, interfaces);

        MethodVisitor constructor = classWriter.visitMethod(Opcodes.ACC_PUBLIC, CONSTRUCTOR, NO_ARGS_VOID, null, null);
        constructor.visitCode();
        constructor.visitVarInsn(Opcodes.ALOAD, 0);
        // The superclass must have an accessible no-arg constructor, or the generated class fails
        // when it is loaded or verified.
        constructor.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, CONSTRUCTOR, NO_ARGS_VOID, false);
        constructor.visitInsn(Opcodes.RETURN);
        // Placeholder values; COMPUTE_MAXS replaces them.
        constructor.visitMaxs(0, 0);
        constructor.visitEnd();

        for (SpecificMethod method : methods) {
            addMethod(classWriter, method);
        }
        classWriter.visitEnd();
        return classWriter.toByteArray();
    }

    /**
     * Writes the method with its instructions in order; the instructions must end the body (e.g.
     * with a return).
     */
    public static void addMethod(ClassVisitor classVisitor, SpecificMethod method) {
        MethodVisitor methodVisitor = classVisitor.visitMethod(method.getAccessFlag(), method.getName(),
                method.getDescriptor(), null, method.getExceptions());
        methodVisitor.visitCode();
        // Instructions are written in list order with no checks between them.
        method.getInstructions().forEach(instruction -> instruction.apply(methodVisitor));
        // Placeholder maxs: the writer at the end of the visitor chain must compute them.
        methodVisitor.visitMaxs(0, 0);
        methodVisitor.visitEnd();
    }

    /**
     * Binary name to internal name, e.g. "a.b.C" to "a/b/C". A '$' is kept.
     */
    private static String toInternalName(String binaryName) {
        return binaryName.replace('.', '/');
    }
}
