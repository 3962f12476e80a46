/*
 * Passes a class through unchanged except for its instance loadClass methods, whose visitors are
 * replaced by ones from LoadClassMethodVisitorFactory. The class version seen in visit decides
 * whether the replacement must produce stack map frames, and isInstrumented lets the caller tell
 * afterwards whether any method matched.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

/**
 * Rewrites the loadClass(String) and loadClass(String, boolean) methods of a class loader class.
 */
class ClassLoaderClassVisitor extends ClassVisitor {
    private final String className;
    private final ClassLoader classLoader;
    private boolean needsStackMapFrames;
    private boolean instrumented = false;

    /**
     * @param className dotted name of the visited class
     */
    ClassLoaderClassVisitor(ClassVisitor cv, String className, ClassLoader classLoader) {
        super(Opcodes.ASM9, cv);
        this.className = className;
        this.classLoader = classLoader;
    }

    /**
     * The low 16 bits of version hold the major version; e.g. 52 (Java 8) gives true and 49 (Java
     * 5) gives false.
     */
    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        // class files from Java 6 (major 50) on carry stack map frames
        needsStackMapFrames = (version & 0xFFFF) >= Opcodes.V1_6;
        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        // Delegating first lets the rewriting visitor wrap the downstream one. A null means the
        // next visitor dropped the method, leaving nothing to rewrite.
        MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
        if (mv != null && isLoadClassMethod(access, name, desc)) {
            instrumented = true;
            return LoadClassMethodVisitorFactory.createLoadClassMethodVisitor(mv, access, name, desc, className, needsStackMapFrames, classLoader);
        }
        return mv;
    }

    boolean isInstrumented() {
        return instrumented;
    }

    private static boolean isLoadClassMethod(int access, String name, String desc) {
        // Abstract methods have no body to rewrite, and static ones cannot override loadClass.
        return (access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_STATIC)) == 0
                && LoadClassMethodVisitor.LOAD_CLASS_METHOD.equals(name)
                && (LoadClassMethodVisitor.LOAD_CLASS_DESC_1.equals(desc) || LoadClassMethodVisitor.LOAD_CLASS_DESC_2.equals(desc));
    }
}
