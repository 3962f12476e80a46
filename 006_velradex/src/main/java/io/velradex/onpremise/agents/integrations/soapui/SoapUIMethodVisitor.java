package io.velradex.onpremise.agents.integrations.soapui;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.core.TestFrameworkMultiMethodVisior;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping.WeavingMethodKey;

/**
 * Weaves the SoapUI methods of SoapUIMethodVisitorCreator's mapping with static calls to
 * SoapUIWeavingHelper: start and skip at method entry, end at each normal return.
 */
public class SoapUIMethodVisitor extends TestFrameworkMultiMethodVisior<SoapUICase> {

    public SoapUIMethodVisitor(int access, String name, String desc, MethodVisitor mv,
                               String internalClassName, InstrumentMapping<SoapUICase> instrumentMapping) {
        super(access, name, desc, mv, internalClassName, instrumentMapping);
    }

    @Override
    protected void onMethodEnter() {
        // the test case is the first argument of runTestCase, and the receiver of isDisabled
        tryModifyMethod(SoapUICase.TEST_CASE_START, weavingMethodKey -> callWeaver(weavingMethodKey, 1), "onMethodEnter");
        tryModifyMethod(SoapUICase.TEST_CASE_SKIP, weavingMethodKey -> callWeaver(weavingMethodKey, 0), "onMethodEnter");
    }

    @Override
    protected void onMethodExit(int opcode) {
        super.onMethodExit(opcode);
        // Exits by ATHROW are skipped, so a method that throws reports no test case end here; the
        // superclass handling above still runs for every exit.
        if (opcode == ATHROW) {
            return;
        }
        // Both end cases fall back to slot 1, the same slot the start case uses.
        tryModifyMethod(SoapUICase.TEST_CASE_END, weavingMethodKey -> callWeaver(weavingMethodKey, 1), "onMethodExit");
        tryModifyMethod(SoapUICase.SOAP_UI_RUNNER_TEST_CASE_END, weavingMethodKey -> callWeaver(weavingMethodKey, 1), "onMethodExit");
    }

    /**
     * Loads the local variables the weaving method key names (or only defaultSlot when it names
     * none) and calls the weaving method with them.
     */
    private void callWeaver(WeavingMethodKey weavingMethodKey, int defaultSlot) {
        int[] slots = weavingMethodKey.getLoadedVariables();
        // Slots named by the key take precedence; defaultSlot is pushed only when the key names
        // none, so the two are never combined.
        if (slots.length == 0) {
            mv.visitVarInsn(ALOAD, defaultSlot);
        }
        // Variables are pushed in array order, which must match the parameter order of the weaving
        // method's descriptor.
        for (int slot : slots) {
            mv.visitVarInsn(ALOAD, slot);
        }
        generateCallToWeaverStatic(weavingMethodKey);
    }
}
