/*
 * Adapter that inserts a single guard at the start of loadClass, sending matching names to
 * Class.forName and returning before the original body runs. Both the null case and the
 * non-matching case jump to one label placed just before the original code. That label gets a full
 * frame only when needsStackMapFrames is set, with two or three locals depending on the method
 * descriptor. maxStack is raised because the ClassWriter computes no sizes.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;

/**
 * Rewrites loadClass so any name starting with "io.velradex." is resolved by the bootstrap loader
 * instead of this class loader.
 */
class LoadClassMethodVisitor extends AdviceAdapter {

    public static String LOAD_CLASS_METHOD = "loadClass";
    /**
     * Name-only descriptor; matching it selects the two-local frame.
     */
    public static String LOAD_CLASS_DESC_1 = "(Ljava/lang/String;)Ljava/lang/Class;";
    public static String LOAD_CLASS_DESC_2 = "(Ljava/lang/String;Z)Ljava/lang/Class;";

    private final boolean needsStackMapFrames;
    private final String className;
    /**
     * False means the three-local frame is used, which fits the (String, boolean) descriptor.
     */
    private boolean loadByNameOnly = false;

    protected LoadClassMethodVisitor(MethodVisitor mv, int access, String name, String desc, String className, boolean needsStackMapFrames, ClassLoader classLoader) {
        super(Opcodes.ASM9, mv, access, name, desc);
        this.needsStackMapFrames = needsStackMapFrames;
        ClassLoaderTransformer.LOG.info("Visiting class '{}', method:'{}', desc:'{}', {}", className, name, desc, ClassLoaderPrinter.toString(classLoader));
        if (LOAD_CLASS_DESC_1.equals(desc)) {
            loadByNameOnly = true;
        }

        this.className = className;
    }

    /**
     * instrument below...
     *
     * if (name != null && name.startsWith("io.velradex.")) {
     *     return Class.forName(name, false, null);
     * }
     */
    @Override
    protected void onMethodEnter() {
        // One label serves both the null case and the non-matching case, so only one frame is
        // needed.
        Label notAVelradexClass = new Label();

        // Slot 1 is the name argument, slot 0 being this.
        visitVarInsn(Opcodes.ALOAD, 1);
        visitJumpInsn(Opcodes.IFNULL, notAVelradexClass);
        visitVarInsn(Opcodes.ALOAD, 1);
        visitLdcInsn("io.velradex.");
        visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
        // The trailing dot in the prefix matters: "io.velradex.x.Y" is redirected, while
        // "io.velradexfoo.Y" or "java.lang.String" jumps to the label.
        visitJumpInsn(Opcodes.IFEQ, notAVelradexClass);
        visitVarInsn(Opcodes.ALOAD, 1);
        // The pushed 0 is initialize=false and the null is the loader, so forName uses the
        // bootstrap loader without running static initializers.
        visitInsn(Opcodes.ICONST_0);
        visitInsn(Opcodes.ACONST_NULL);
        visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Class", "forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;", false);
        // Returns the bootstrap result directly, so the loader's own body and any delegation it
        // does are skipped.
        visitInsn(Opcodes.ARETURN);
        // The original method body begins here with the stack empty, matching the frame emitted
        // below.
        visitLabel(notAVelradexClass);
        defineFrame(); // Stack Frames for Label
    }

    private void defineFrame() {
        if (needsStackMapFrames) { // Frames are emitted only when the class file requires stack map frames
            if (loadByNameOnly) {
                defineFrameForLoadByNameOnly();
            } else {
                defineFrameForLoadByNameAndFlag();
            }
        }
    }

    /**
     * Full frame with this, typed from the converted class name, and the String name; the stack is
     * empty.
     */
    private void defineFrameForLoadByNameOnly() {
        Object[] local =
                {
                        ClassNameConverter.classToBinaryName(className),
                        Type.getInternalName(String.class)
                };
        Object[] stack = new Object[0];
        visitFrame(Opcodes.F_NEW, local.length, local, stack.length, stack);
    }

    /**
     * The boolean parameter appears as INTEGER, the frame type the JVM uses for boolean values.
     */
    private void defineFrameForLoadByNameAndFlag() {
        Object[] local =
                {
                        ClassNameConverter.classToBinaryName(className),
                        Type.getInternalName(String.class),
                        Opcodes.INTEGER
                };
        Object[] stack = new Object[0];
        visitFrame(Opcodes.F_NEW, local.length, local, stack.length, stack);
    }

    /**
     * The guard's deepest point is three values (name, 0, null) while calling forName.
     */
    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        // We are changing the stack in the original code there for we need to increase the maxStack
        super.visitMaxs(Math.max(maxStack, 3), maxLocals);
    }
}
