/*
 * Wraps a class file transformer so that the module of each class it rewrites can then read the
 * module that holds this class. The wrapper overrides both transform overloads and delegates each
 * to the given transformer. Only the module-aware overload can grant access, because only it
 * receives the Module. It grants access only when the delegate returned new bytes. Access is
 * granted through Instrumentation.redefineModule, and a failure there is logged without changing
 * the bytes handed back.
 */
package io.velradex.onpremise.agents.module;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Collections;

/**
 * Woven code calls the agent's classes, which sit in an unnamed module (the class path the agent
 * was appended to). A class of a named module (e.g. java.net.URL in java.base) cannot read
 * unnamed modules, so once such a class is transformed its module is made to read the agent's
 * module.
 */
public class ModuleClassFileTransformer {

    private static final Logger LOG = LogFactory.getLogger(ModuleClassFileTransformer.class);

    private final Instrumentation instrumentation;
    private final Module agentModule = ModuleClassFileTransformer.class.getModule();

    public ModuleClassFileTransformer(Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    public ClassFileTransformer wrap(final ClassFileTransformer transformer) {
        return new ClassFileTransformer() {
            @Override
            public byte[] transform(Module module, ClassLoader loader, String className, Class<?> classBeingRedefined,
                                    ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
                byte[] transformed = transformer.transform(module, loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
                // A null result from a transformer means the class is left unchanged, so untouched
                // classes never cause a module redefinition.
                if (transformed != null) {
                    addReadsAgentModule(module);
                }
                return transformed;
            }

            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                    ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
                // This overload receives no Module, so there is nothing to grant access to and it
                // only delegates.
                return transformer.transform(loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
            }
        };
    }

    void addReadsAgentModule(Module module) {
        // Unnamed modules already read every module, and a module that already reads the agent's
        // module needs nothing more, so both cases return early, as does a null module.
        if (module == null || !module.isNamed() || module.canRead(agentModule)) {
            return;
        }
        try {
            // Only the added-reads set is non-empty; no exports, opens, uses or provides of the
            // module change.
            instrumentation.redefineModule(module, Collections.singleton(agentModule), Collections.emptyMap(),
                    Collections.emptyMap(), Collections.emptySet(), Collections.emptyMap());
            LOG.debug("Module '{}' now reads the agent's module", module.getName());
        } catch (Exception e) {
            LOG.error("Failed to let module '" + module.getName() + "' read the agent's module. Error:", e);
        }
    }
}
