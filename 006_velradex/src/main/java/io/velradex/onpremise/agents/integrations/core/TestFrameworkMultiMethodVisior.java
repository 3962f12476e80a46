package io.velradex.onpremise.agents.integrations.core;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping.WeavingMethodKey;

import lombok.Getter;

/**
 * Base of the visitors that weave one framework method according to an {@link InstrumentMapping};
 * a method may carry several instrumentation cases (e.g. one at entry, one at exit), each calling a
 * static method of the mapping's weaving class.
 *
 * @param <T> the framework's instrumentation cases
 */
@Getter
public abstract class TestFrameworkMultiMethodVisior<T extends Enum<T>> extends AdviceAdapter {

    private static final Logger LOG = LogFactory.getLogger(TestFrameworkMultiMethodVisior.class);

    /**
     * Slash form, e.g. "cucumber/runtime/model/CucumberScenario".
     */
    private final String internalClassName;
    private final InstrumentMapping<T> instrumentMapping;

    protected TestFrameworkMultiMethodVisior(int access, String name, String desc, MethodVisitor mv,
                                             String internalClassName, InstrumentMapping<T> instrumentMapping) {
        super(Opcodes.ASM9, mv, access, name, desc);
        this.internalClassName = internalClassName;
        this.instrumentMapping = instrumentMapping;
    }

    /**
     * Name of the visited framework method, not of the weaving method.
     */
    public String getMethodName() {
        return getName();
    }

    /**
     * Dotted form of {@link #getInternalClassName()}.
     */
    public String getVisitedClassName() {
        return ClassVisitorHelper.slashToDot(internalClassName);
    }

    /**
     * Runs the procedure with the weaving method of this method's mapping for the given case; does
     * nothing when the method has no such case. Failures are reported, the method stays as it was.
     *
     * @param phase where the weaving happens, for the log (e.g. "onMethodEnter")
     */
    protected void tryModifyMethod(T instrumentationCase, InstrumentProcedure procedure, String phase) {
        try {
            // Matched on class, method name, descriptor and case, so an overload with another
            // descriptor is not woven.
            InstrumentMapping.MethodMapping<T> methodMapping = instrumentMapping.getMethodMapping(
                    internalClassName, getName(), methodDesc, instrumentationCase);
            // Not every method has every case; this one is left as it is.
            if (methodMapping == null) {
                return;
            }
            LOG.debug("{}: weaving {} into '{}.{}{}'", phase, instrumentationCase, internalClassName, getName(), methodDesc);
            procedure.execute(methodMapping.getWeavingMethodKey());
        } catch (Exception e) {
            reportException(e);
        }
    }

    /**
     * Emits the static call to the weaving method; its arguments must already be on the stack.
     */
    protected void generateCallToWeaverStatic(WeavingMethodKey weavingMethodKey) {
        // The owner is the mapping's weaving class, not an interface (last argument false); the
        // pushed values must match the descriptor.
        mv.visitMethodInsn(INVOKESTATIC, instrumentMapping.getWeavingInternalClassName(),
                weavingMethodKey.getMethodName(), weavingMethodKey.getMethodDescriptor(), false);
    }

    protected void reportException(Exception e) {
        // Reported under the visitor class and the dotted name, e.g.
        // 'cucumber.runtime.model.CucumberScenario.run'.
        AgentLifeCycle.notifyInstrumentMethodException(getClass(), getVisitedClassName() + "." + getName(), e);
    }

    /**
     * Bytecode to add for one instrumentation case, given the weaving method to call.
     */
    public interface InstrumentProcedure {
        void execute(WeavingMethodKey weavingMethodKey);
    }
}
