/*
 * ASM method adapter that prepends a guard to a loadClass method so selected names are loaded by
 * Class.forName with a null loader, meaning the bootstrap loader, without initialization. It
 * redirects names starting with "io.velradex." except those under the bootstrapping package, plus
 * names starting with "io.opentelemetry.javaagent."; null and every other name fall through to the
 * original body. Because the ClassWriter computes nothing, it emits a full frame at each jump
 * target when needsStackMapFrames is set, and it keeps maxStack at 3 or more.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;

class JbossModuleLoadClassMethodVisitor extends AdviceAdapter{

    /**
     * A method with exactly this descriptor takes only the name, so its frames list two locals
     * instead of three.
     */
    public static String LOAD_CLASS_DESC_1 = "(Ljava/lang/String;)Ljava/lang/Class;";
    /**
     * Set by the caller from the class file's needs; when false, no frames are written at all.
     */
    private final boolean needsStackMapFrames;
    private final String className;
    /**
     * False for any other descriptor, which the frames then treat as (String, boolean).
     */
    private boolean loadByNameOnly = false;

    protected JbossModuleLoadClassMethodVisitor(MethodVisitor mv,
                                                int access,
                                                String name,
                                                String desc,
                                                String className,
                                                boolean needsStackMapFrames,
                                                ClassLoader classLoader) {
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
     * if (name != null
     *         && ((name.startsWith("io.velradex.") && !name.startsWith("io.velradex.onpremise.agents.bootstrapping"))
     *             || name.startsWith("io.opentelemetry.javaagent."))) {
     *     return Class.forName(name, false, null);
     * }
     */
    @Override
    protected void onMethodEnter() {
        Label notVelradexClass = new Label();
        Label notVelradexBootstrap = new Label();
        Label end = new Label();

        // Slot 0 holds this, so slot 1 is the name argument.
        visitVarInsn(Opcodes.ALOAD, 1);
        // A null name skips every check and runs the original body.
        visitJumpInsn(Opcodes.IFNULL, end);
        visitVarInsn(Opcodes.ALOAD, 1);
        visitLdcInsn("io.velradex.");
        visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
        // IFEQ jumps when startsWith returned false (0), so names outside io.velradex. go to the
        // OpenTelemetry check.
        visitJumpInsn(Opcodes.IFEQ, notVelradexClass);
        visitVarInsn(Opcodes.ALOAD, 1);
        visitLdcInsn("io.velradex.onpremise.agents.bootstrapping");
        visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
        // A name under the bootstrapping package falls through to the OpenTelemetry check, and
        // other io.velradex. names jump straight to the forName call.
        visitJumpInsn(Opcodes.IFEQ, notVelradexBootstrap);
        visitLabel(notVelradexClass);
        defineFrame(); // Stack Frames for Label
        // Trace: "io.opentelemetry.javaagent.Y" fails the first check, lands here, matches, and
        // falls through to forName; "io.velradex.onpremise.agents.bootstrapping.X" also lands
        // here, fails, and jumps to end.
        visitVarInsn(Opcodes.ALOAD, 1);
        visitLdcInsn("io.opentelemetry.javaagent.");
        visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
        visitJumpInsn(Opcodes.IFEQ, end);
        // Reached either by the jump for a plain io.velradex. name such as "io.velradex.foo.Bar"
        // or by falling through a matching OpenTelemetry name.
        visitLabel(notVelradexBootstrap);
        defineFrame(); // Stack Frames for Label
        visitVarInsn(Opcodes.ALOAD, 1);
        // The false argument means forName does not run the class's static initializers.
        visitInsn(Opcodes.ICONST_0);
        visitInsn(Opcodes.ACONST_NULL);
        visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Class", "forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;", false);
        // Returning here means the original method body never runs for redirected names.
        visitInsn(Opcodes.ARETURN);
        // The original body starts at this label, so the frame must match the method's entry
        // state.
        visitLabel(end);
        defineFrame(); // Stack Frames for Label

    }

    /**
     * All three labels share the same frame because each is reached with the stack empty and the
     * arguments untouched.
     */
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
     * Locals are this, typed from the converted class name, and the String name; the stack is
     * empty at every target.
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
     * The boolean parameter is listed as INTEGER because stack map frames have no separate boolean
     * type.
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
     * Three is the depth the guard reaches while pushing name, false and null for forName.
     */
    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        // We are changing the stack in the original code there for we need to increase the maxStack
        super.visitMaxs(Math.max(maxStack, 3), maxLocals);
    }
}
