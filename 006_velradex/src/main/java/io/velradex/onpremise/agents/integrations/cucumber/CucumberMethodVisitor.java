/*
 * Weaves calls into Cucumber runner methods while a class is rewritten with ASM. The visitor looks
 * up the visited class, method and descriptor in an InstrumentMapping of CucumberCase values. Five
 * entry cases are offered to tryModifyMethod in onMethodEnter, and the remaining cases are
 * dispatched by a switch in onMethodExit. Each private emitter pushes the arguments its woven call
 * needs, taken from this, a local slot, a getter or a field, then calls generateCallToWeaverStatic
 * with the mapping's WeavingMethodKey. CucumberMonitor is told Cucumber is running when a mapped
 * method is woven, at weave time rather than when the test runs.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.TestFrameworkMultiMethodVisior;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping.WeavingMethodKey;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;

public class CucumberMethodVisitor extends TestFrameworkMultiMethodVisior<CucumberCase> {

	private static Logger LOG = LogFactory.getLogger(CucumberMethodVisitor.class);

	public CucumberMethodVisitor(int access, String name, String desc, MethodVisitor mv,
			String internalClassName, InstrumentMapping<CucumberCase> instrumentMapping) {

		super(access, name, desc, mv, internalClassName, instrumentMapping);
	}
	
    @Override
    protected void onMethodEnter() {
        // Each entry case is handed to tryModifyMethod together with the emitter that pushes its
        // arguments and the hook name "onMethodEnter".
        tryModifyMethod(CucumberCase.startTest_V1, new InstrumentProcedure() 
        {
            @Override
            public void execute(WeavingMethodKey weavingMethodKey) {
                instrumentStartScenario(weavingMethodKey);
            }
        }, "onMethodEnter");

        tryModifyMethod(CucumberCase.initFeatureData, new InstrumentProcedure()
        {
            @Override
            public void execute(WeavingMethodKey weavingMethodKey) {
                instrumentInitFeatureData(weavingMethodKey);
            }
        }, "onMethodEnter");

        tryModifyMethod(CucumberCase.initFeatureDataTestNg, new InstrumentProcedure()
        {
            @Override
            public void execute(WeavingMethodKey weavingMethodKey) {
                instrumentInitFeatureDataTestNG(weavingMethodKey);
            }
        }, "onMethodEnter");

        tryModifyMethod(CucumberCase.initFeatureDataV23, new InstrumentProcedure()
        {
            @Override
            public void execute(WeavingMethodKey weavingMethodKey) {
                // The initFeatureDataV23 case is routed to instrumentAddFeatureDataV23, which
                // passes the first parameter (slot 1) rather than this.
                instrumentAddFeatureDataV23(weavingMethodKey);
            }
        }, "onMethodEnter");

        tryModifyMethod(CucumberCase.initFeatureDataTestNg2, new InstrumentProcedure()
        {
            @Override
            public void execute(WeavingMethodKey weavingMethodKey) {
                instrumentInitFeatureDataTestNG2(weavingMethodKey);
            }
        }, "onMethodEnter");
    }

    @Override
    protected void onMethodExit(int opcode) {
		LOG.info("Visiting onMethodExit - '{}.{}, desc:'{}''", getVisitedClassName(), getMethodName(), methodDesc);
        // super.onMethodExit runs first, so anything the parent emits at exit comes before the
        // code woven below.
        super.onMethodExit(opcode);
        try {
            // The lookup key is the internal class name plus method name and descriptor, so
            // overloads with different descriptors map separately.
            InstrumentMapping.MethodMapping<CucumberCase> methodMapping =
                    getInstrumentMapping().getMethodMapping(getInternalClassName(), getMethodName(), methodDesc);
            // A method with no mapping is left untouched and does not flag Cucumber as running.
            if (methodMapping != null) {
                switch (methodMapping.getInstrumentationCase()) {
                    case ctor: {
                        instrumentCtor(methodMapping.getWeavingMethodKey());
                        break;
                    }
                    case skipTest_V23:
                    case skipTest_V4:
                    case skipTest_V5: {
                        instrumentFilter_V234(methodMapping.getWeavingMethodKey(), opcode);
                        break;
                    }
                    case shouldBeSkipped: {
                        instrumentShouldBeSkipped(methodMapping.getWeavingMethodKey());
                        break;
                    }
                    case addFeatureData: {
                        instrumentAddFeatureData(methodMapping.getWeavingMethodKey());
                        break;
                    }
                    case addFeatureDataTestNG: {
                        instrumentAddFeatureDataTestNG(methodMapping.getWeavingMethodKey());
                        break;
                    }
                    case endFeature_CucumberRunnerV1: {
                        instrumentEndFeatureCucumberRunnerV1(methodMapping.getWeavingMethodKey());
                        break;
                    }
                    case endFeature_JunitRunnerV1: {
                        instrumentEndFeatureJunitRunnerV1(methodMapping.getWeavingMethodKey());
                        break;
                    }
                    case endFeature_V23: {
                        instrumentEndFeature_V23(methodMapping.getWeavingMethodKey());
                        break;
                    }
                    default:
                        // Every case not listed above, including the entry-time cases, falls
                        // through to here, which hands endTest_V1 to tryModifyMethod.
                        tryModifyEndScenarioRun(methodMapping.getWeavingMethodKey());
                }

                // This is a direct Java call, not emitted bytecode: it runs during weaving for any
                // mapped method, whichever case matched.
                CucumberMonitor.INSTANCE.setCucumberRunning();
            }
        }
        catch (Exception e) {
            // A failure while weaving is reported instead of thrown, so instructions already
            // emitted before the error stay in the method.
            reportException(e);
        }
    }

    private void instrumentStartScenario(WeavingMethodKey weavingMethodKey) {
        mv.visitVarInsn(ALOAD, 0);

        generateCallToWeaverStatic(weavingMethodKey);

        Label proceed = new Label();
        // IFEQ pops the weaver's result. A value of 0 jumps past the RETURN and the original body
        // runs, while 1 reaches RETURN and the method exits at once. A bare RETURN only verifies
        // in a void method.
        mv.visitJumpInsn(Opcodes.IFEQ, proceed);
        mv.visitInsn(Opcodes.RETURN);
        mv.visitLabel(proceed);
    }

    private void tryModifyEndScenarioRun(WeavingMethodKey weavingMethodKey) {
        tryModifyMethod(CucumberCase.endTest_V1, new InstrumentProcedure()
        {
            @Override
            public void execute(WeavingMethodKey weavingMethodKey) {
                instrumentEndScenario(weavingMethodKey);
            }
        }, "onMethodExit");
    }

    /**
     * Pushes this and local slot 3 as a two-argument call; slot 3 must hold a reference at every
     * exit point, or the woven code fails verification.
     */
    private void instrumentEndScenario(WeavingMethodKey weavingMethodKey) {
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 3);

        generateCallToWeaverStatic(weavingMethodKey);
    }

    /**
     * Woven at constructor exit, when this is fully initialized; before the super constructor
     * completes, the reference could not be passed to another method.
     */
    private void instrumentCtor(WeavingMethodKey weavingMethodKey) {

        mv.visitVarInsn(ALOAD, 0);

        generateCallToWeaverStatic(weavingMethodKey);
    }

    /**
     * Pushes the first parameter. When emitted before a value-returning instruction, the returned
     * value already sits on the operand stack beneath it. A weaver method shaped like
     * handleSkipTest_V2 (boolean, Object) therefore consumes both, and its boolean result becomes
     * the method's return value.
     */
    private void instrumentFilter_V234(WeavingMethodKey weavingMethodKey, int opcode) {

        mv.visitVarInsn(ALOAD, 1);

        generateCallToWeaverStatic(weavingMethodKey);
    }

    /**
     * Same stack shape as the skip filter: the original return value stays beneath this. The
     * weaver's result must be cast to Node$SkipResult so the return instruction verifies against
     * the method's declared type.
     */
    private void instrumentShouldBeSkipped(WeavingMethodKey weavingMethodKey) {
        // Inject opcodes
        mv.visitVarInsn(ALOAD, 0);
        generateCallToWeaverStatic(weavingMethodKey);
        mv.visitTypeInsn(Opcodes.CHECKCAST, "org/junit/platform/engine/support/hierarchical/Node$SkipResult");
    }

    /**
     * Calls getChildren and getName on this, so the woven class must be
     * io/cucumber/junit/FeatureRunner or a subclass; the stack ends as (List, String) for the
     * weaver call.
     */
    private void instrumentAddFeatureData(WeavingMethodKey weavingMethodKey) {
		Label slLabel0 = new Label();
		mv.visitLabel(slLabel0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKEVIRTUAL, "io/cucumber/junit/FeatureRunner", "getChildren", "()Ljava/util/List;", false);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKEVIRTUAL, "io/cucumber/junit/FeatureRunner", "getName", "()Ljava/lang/String;", false);
        generateCallToWeaverStatic(weavingMethodKey);
	}

    /**
     * A single-argument call with this; instrumentInitFeatureDataTestNG2 emits the same sequence
     * under a different case.
     */
    private void instrumentAddFeatureDataTestNG(WeavingMethodKey weavingMethodKey) {
	    Label slLabel0 = new Label();
	    mv.visitLabel(slLabel0);
	    mv.visitVarInsn(ALOAD, 0);
        generateCallToWeaverStatic(weavingMethodKey);
    }

    private void instrumentInitFeatureDataTestNG2(WeavingMethodKey weavingMethodKey) {
        Label slLabel0 = new Label();
        mv.visitLabel(slLabel0);
        mv.visitVarInsn(ALOAD, 0);
        generateCallToWeaverStatic(weavingMethodKey);
    }

    private void instrumentAddFeatureDataV23(WeavingMethodKey weavingMethodKey) {
        Label slLabel0 = new Label();
        mv.visitLabel(slLabel0);
        // Slot 1 is the first parameter of an instance method, assuming it is not static.
        mv.visitVarInsn(ALOAD, 1);

        generateCallToWeaverStatic(weavingMethodKey);
    }

    /**
     * INVOKEINTERFACE treats this as io/cucumber/core/gherkin/Feature, so the woven class must
     * implement that interface; the stack ends as (URI, Optional) for the call.
     */
    private void instrumentInitFeatureData(WeavingMethodKey weavingMethodKey) {
        Label slLabel0 = new Label();
        mv.visitLabel(slLabel0);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEINTERFACE, "io/cucumber/core/gherkin/Feature", "getUri", "()Ljava/net/URI;", true);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEINTERFACE, "io/cucumber/core/gherkin/Feature", "getName", "()Ljava/util/Optional;", true);
        generateCallToWeaverStatic(weavingMethodKey);
    }

    /**
     * Same two calls as instrumentInitFeatureData, but made on the first parameter in slot 1,
     * which must be a Feature.
     */
    private void instrumentInitFeatureDataTestNG(WeavingMethodKey weavingMethodKey) {
        Label slLabel0 = new Label();
        mv.visitLabel(slLabel0);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEINTERFACE, "io/cucumber/core/gherkin/Feature", "getUri", "()Ljava/net/URI;", true);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEINTERFACE, "io/cucumber/core/gherkin/Feature", "getName", "()Ljava/util/Optional;", true);
        generateCallToWeaverStatic(weavingMethodKey);
    }

    /**
     * Reads the path field and the gherkin Feature's name directly from fields of
     * cucumber/runtime/model/CucumberFeature, so this must be that class; the stack ends as
     * (String, String).
     */
    private void instrumentEndFeatureCucumberRunnerV1(WeavingMethodKey weavingMethodKey) {
        Label slLabel0 = new Label();
        mv.visitLabel(slLabel0);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "cucumber/runtime/model/CucumberFeature", "path", "Ljava/lang/String;");
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "cucumber/runtime/model/CucumberFeature", "feature", "Lgherkin/formatter/model/Feature;");
        mv.visitMethodInsn(INVOKEVIRTUAL, "gherkin/formatter/model/Feature", "getName", "()Ljava/lang/String;", false);
        generateCallToWeaverStatic(weavingMethodKey);
    }

    /**
     * Passes the runner itself as the single argument.
     */
    private void instrumentEndFeatureJunitRunnerV1(WeavingMethodKey weavingMethodKey) {
        Label slLabel0 = new Label();
        mv.visitLabel(slLabel0);
        mv.visitVarInsn(ALOAD, 0);
        generateCallToWeaverStatic(weavingMethodKey);
    }

    /**
     * Passes the first parameter (slot 1) as the single argument.
     */
    private void instrumentEndFeature_V23(WeavingMethodKey weavingMethodKey) {
        Label slLabel0 = new Label();
        mv.visitLabel(slLabel0);
        mv.visitVarInsn(ALOAD, 1);
        generateCallToWeaverStatic(weavingMethodKey);
    }
}
