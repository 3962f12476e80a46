/*
 * Instruments a method so that a Throwable raised in its body is passed to
 * ExceptionNotifierHolder.notifyException. visitCode registers a catch region for
 * java/lang/Throwable starting at the first instruction. visitMaxs, which ASM calls after the last
 * instruction, closes the region and appends the handler code. The four labels belong to the
 * instance, so each adapter serves a single method.
 */
package io.velradex.onpremise.agents.testlistener.debug.visitors;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.testlistener.debug.utils.ExceptionNotifierHolder;

public class TryCatchWrapperAdviceAdapter extends AdviceAdapter {

    private final Label lTryBlockStart = new Label();
    private final Label lTryBlockEnd = new Label();
    private final Label lCatchBlockStart = new Label();
    private final Label lCatchBlockEnd = new Label();

    protected TryCatchWrapperAdviceAdapter(MethodVisitor mv, int access, String name, String desc) {
        super(ASM9, mv, access, name, desc);
    }

    @Override
    public void visitCode() {
        super.visitCode();
        // ASM requires visitTryCatchBlock before any of its labels is visited, so the region is
        // declared before lTryBlockStart is placed.
        visitTryCatchBlock(lTryBlockStart, lTryBlockEnd, lCatchBlockStart, "java/lang/Throwable");
        visitLabel(lTryBlockStart);
    }

    // Closes the try block and emits a handler that reports the Throwable and rethrows it
    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        visitLabel(lTryBlockEnd);
        this.visitJumpInsn(GOTO, lCatchBlockEnd);
        visitLabel(lCatchBlockStart);

        visitLabel(lCatchBlockEnd);
        this.visitVarInsn(ASTORE, 0);

        this.visitVarInsn(ALOAD, 0);
        // Uses the holder's constants so owner, name and the (Throwable)V descriptor match the
        // static method exactly.
        this.visitMethodInsn(INVOKESTATIC, ExceptionNotifierHolder.EXCEPTIONS_COLLECTOR_CLASS,
                ExceptionNotifierHolder.ADD_EXCEPTION_METHOD, ExceptionNotifierHolder.EXCEPTIONS_COLLECTOR_DESC, false);
        this.visitVarInsn(ALOAD, 0);
        this.visitInsn(ATHROW);
        visitLabel(lCatchBlockEnd);
        // Called last because ASM expects visitMaxs after every instruction, including the handler
        // emitted above.
        super.visitMaxs(maxStack, maxLocals);
    }
}
