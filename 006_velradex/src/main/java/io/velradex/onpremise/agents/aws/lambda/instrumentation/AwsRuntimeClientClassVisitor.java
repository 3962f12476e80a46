/*
 * Passes a class through to the ClassWriter unchanged, except for methods whose names appear in
 * AwsRuntimeConstants.INSTRUMENTED_METHODS. For those, the writer's method visitor is wrapped in
 * AwsRuntimeMethodVisitor, which adds an exit call.
 */
package io.velradex.onpremise.agents.aws.lambda.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

public class AwsRuntimeClientClassVisitor extends ClassVisitor {
    private final InstrumentedClassInfo classInfo;

    public AwsRuntimeClientClassVisitor(InstrumentedClassInfo classInfo, ClassWriter classWriter) {
        super(Opcodes.ASM9, classWriter);
        this.classInfo = classInfo;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
        if (shouldInstrument(name)) {
            MethodVisitor methodVisitor = cv.visitMethod(access, name, descriptor, signature, exceptions);
            return new AwsRuntimeMethodVisitor(classInfo, api, methodVisitor, access, name, descriptor);
        }

        return super.visitMethod(access, name, descriptor, signature, exceptions);
    }

    /**
     * Matches on the name alone, so every overload of a listed method is instrumented whatever its
     * descriptor. A linear scan is enough for three names.
     */
    private static boolean shouldInstrument(String name) {
        for (String instrumentedMethod : AwsRuntimeConstants.INSTRUMENTED_METHODS) {
            if (instrumentedMethod.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
