/*
 * Makes Spock report each spec or feature it skips to CustomerIgnoredTestsManager. The two skip
 * methods get a static call added at their start, and only exact name-and-descriptor matches are
 * woven. The call hands over the element and the skip flag before Spock changes its own state. The
 * manager then records the element's name for the later JUnit platform completion check.
 */
package io.velradex.onpremise.agents.integrations.spock;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

/**
 * Weaves SpecElementInfo's skip(String) (Spock 2) and setSkipped(boolean) (Spock 1), by which Spock
 * extensions such as @Ignore skip a spec or a feature, so that CustomerIgnoredTestsManager learns
 * what the customer ignored.
 */
public class SpockSpecElementInfoMethodVisitorCreator extends MatchMethodVisitorCreator {

    private static final String MANAGER = Type.getInternalName(CustomerIgnoredTestsManager.class);

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        // skip(String) has no boolean argument, so the visitor will push true.
        if ("skip".equals(methodName) && "(Ljava/lang/String;)V".equals(descriptor)) {
            return new SkippedVisitor(access, methodName, descriptor, mv, false);
        }
        // For setSkipped(boolean), the argument decides whether the element is skipped.
        if ("setSkipped".equals(methodName) && "(Z)V".equals(descriptor)) {
            return new SkippedVisitor(access, methodName, descriptor, mv, true);
        }
        // Every other SpecElementInfo method gets null, so this creator adds nothing to it.
        return null;
    }

    /**
     * At entry: CustomerIgnoredTestsManager.specElementSkipped(this, skipped), where skipped is the
     * boolean argument of setSkipped, or true for skip.
     */
    private static class SkippedVisitor extends AdviceAdapter {

        /**
         * True when the skip flag comes from the method's boolean argument, false when a constant
         * true is used.
         */
        private final boolean skippedFromArgument;

        SkippedVisitor(int access, String name, String desc, MethodVisitor mv, boolean skippedFromArgument) {
            super(ASM9, mv, access, name, desc);
            this.skippedFromArgument = skippedFromArgument;
        }

        @Override
        protected void onMethodEnter() {
            try {
                // Slot 0 is the SpecInfo or FeatureInfo itself, passed as Object.
                mv.visitVarInsn(ALOAD, 0);
                if (skippedFromArgument) {
                    // Slot 1 holds setSkipped's boolean, which is loaded with ILOAD because it is
                    // an int-typed local.
                    mv.visitVarInsn(ILOAD, 1);
                } else {
                    // For skip(String) the string argument is ignored and the flag is the constant
                    // true.
                    mv.visitInsn(ICONST_1);
                }
                // The descriptor must match specElementSkipped(Object, boolean), or the woven call
                // fails when it runs.
                mv.visitMethodInsn(INVOKESTATIC, MANAGER, "specElementSkipped", "(Ljava/lang/Object;Z)V", false);
            } catch (Exception e) {
                AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
            }
        }
    }
}
