/*
 * Instruments a method so that, on entry, it calls a static `reportMethodHit(int)` on the coverage
 * manager's own class with an integer id. The manager hands out that id once, at instrumentation
 * time. The id is registered from a key built from the class name, method name, access flags,
 * descriptor and exception list. If building the entry call fails, the failure is reported as a
 * warning and the method is left without the hit call. If emitting an ordinary instruction fails,
 * the failure is wrapped in `MethodVisitorException` and rethrown. `visitMaxs` reserves room on
 * the operand stack for the pushed id.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodName;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;

import java.util.Arrays;

public class CodeCoverageMethodVisitor extends AdviceAdapter {
    /**
     * The first `%s` is the visitor step that failed, then the class name and the method name.
     */
    private static final String ERROR_FMT = "Error in '%s' while instrumenting of %s.%s: the method code coverage will not be done";
    private static Logger LOG = LogFactory.getLogger(CodeCoverageMethodVisitor.class);

    private ICodeCoverageManager codeCoverageManager;
    private String className;
    private int access;
    private String desc;
    private String[] exceptions;
    /**
     * The method name exactly as the constructor received it; it is used in the registered key and
     * in every log and error text.
     */
    private String originalMethodName;

    public CodeCoverageMethodVisitor(int access, String methodName,
                                     String desc, MethodVisitor mv, ICodeCoverageManager ccManager,
                                     String className, String[] exceptions) {

        super(Opcodes.ASM9, mv, access, methodName, desc);

        this.access = access;
        this.codeCoverageManager = ccManager;
        this.className = className;
        this.desc = desc;
        this.exceptions = exceptions;
        this.originalMethodName = methodName;
    }


    /**
     * `AdviceAdapter` calls this at the start of the method body; in a constructor that is after
     * the `super`/`this` call.
     */
    @Override
    protected void onMethodEnter() {
        super.onMethodEnter();
        LOG.trace("onMethodEnter:" + originalMethodName );

        try {
            final String fullMethodName = className + "." + originalMethodName;
            final String methodId = MethodName.getElementId(access, fullMethodName, desc);
            final String uniqueMethodId = MethodName.createMethodUniqueId(access, methodId, desc, Arrays.toString(exceptions));
            // This runs once per instrumented method during transformation; the returned int
            // becomes a constant in the emitted bytecode.
            final int methodIntId = codeCoverageManager.registerMethod(uniqueMethodId, className);

            // These calls go straight to `mv`, the next visitor, so the injected instructions
            // bypass this class's `visitInsn` override.
            mv.visitLdcInsn(methodIntId);
            // The owner is the runtime class of the manager instance, so that class must declare a
            // static `reportMethodHit` taking an int and returning void.
            mv.visitMethodInsn( Opcodes.INVOKESTATIC, Type.getInternalName(this.codeCoverageManager.getClass()),
                    "reportMethodHit", "(I)V", false);

            if (FootprintsDebug.CONFIG.isLogFootprints()) {
                LOG.info(" [FTPS-DBG] instrumented - \"methodId\":{},'{}', id:{}", methodIntId, fullMethodName, uniqueMethodId);
            }
        } catch (Exception e) {
            AgentLifeCycle.notifyExceptionWarning(CodeCoverageMethodVisitor.class,
                    String.format(ERROR_FMT, "onMethodEnter", className, originalMethodName), e);
        }
    }

    @Override
    public void visitInsn(int opcode) {
        try {
            super.visitInsn(opcode);
            return;
        } catch (Exception e) {
            AgentLifeCycle.notifyExceptionInfo(CodeCoverageMethodVisitor.class,
                    String.format(ERROR_FMT, buildVisitInsnString(opcode), className, originalMethodName), e);
            String visitorScope = this.getClass().getName() + "." + buildVisitInsnString(opcode);
            throw new MethodVisitorException(className, originalMethodName, visitorScope, e);
        }
    }

    private String buildVisitInsnString(int opcode) {
        return String.format("visitInsn(opcode=%s)", opcode);
    }

    // one extra stack slot for the method id pushed on method entry
    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        super.visitMaxs(maxStack + 1, maxLocals);
    }
}
