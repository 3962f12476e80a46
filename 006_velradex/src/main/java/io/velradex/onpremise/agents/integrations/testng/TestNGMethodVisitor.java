/*
 * Adds bytecode at the end of each mapped TestNG listener constructor so that the new listener
 * object is handed to the weaving helper. On method exit it looks up the mapping for this class,
 * method name and descriptor. For the ctor case it pushes 'this' and emits the static call to the
 * helper method named in the mapping.
 */
package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.TestFrameworkMultiMethodVisior;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;

public class TestNGMethodVisitor extends TestFrameworkMultiMethodVisior<TestNGCase> {


    private static Logger LOG = LogFactory.getLogger(TestNGMethodVisitor.class);

    public TestNGMethodVisitor(int access, String name, String desc, MethodVisitor mv,
                               String internalClassName, InstrumentMapping<TestNGCase> instrumentMapping) {
        super(access, name, desc, mv, internalClassName, instrumentMapping);
    }


    protected void onMethodExit(int opcode) {
        super.onMethodExit(opcode);
        try {
            InstrumentMapping.MethodMapping<TestNGCase> methodMapping = getInstrumentMapping().getMethodMapping(
                    getInternalClassName(), getMethodName(), methodDesc);
            if (methodMapping == null) {
                return;
            }

            if (methodMapping.getInstrumentationCase() == TestNGCase.ctor) {
                LOG.debug("Instrumenting {}", methodMapping.getWeavingMethodKey());
                instrumentCtor(methodMapping.getWeavingMethodKey());
            }
        } catch (Exception e) {
            reportException(e);
        }
    }



    private void instrumentCtor(InstrumentMapping.WeavingMethodKey weavingMethodKey) {
        // Slot 0 of a constructor is 'this', which is fully built at exit; it is the one Object
        // argument that the helper's (Object)V descriptor expects.
        mv.visitVarInsn(Opcodes.ALOAD, 0);

        generateCallToWeaverStatic(weavingMethodKey);
    }





}
