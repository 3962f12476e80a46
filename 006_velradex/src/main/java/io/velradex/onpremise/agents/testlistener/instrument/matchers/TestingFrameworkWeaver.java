/*
 * A ClassFileTransformer that rewrites a class's bytes. It passes them through a class visitor
 * that applies method-visitor creators taken from the map TestingFrameworksClasses holds.
 * shouldWeave reports whether a class has a creator and integration is enabled, but transform does
 * not check it itself. transform chooses per class whether stack map frames are recomputed. On any
 * exception it logs, then returns null or throws IllegalClassFormatException depending on a
 * feature flag.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.TestingFrameworksClassVisitor;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.List;

public class TestingFrameworkWeaver implements ClassFileTransformer {
    private static final Logger LOG = LogFactory.getLogger(TestingFrameworkWeaver.class);

    private final TestListenerConfiguration configuration;
    private final TestingFrameworksClasses testingFrameworksClasses;

    /**
     * Internal names with slashes, matched exactly against the className that transform receives.
     */
    private static final List<String> CLASSES_TO_INSTRUMENT_WITH_FRAMES_COMPUTE = Arrays.asList(
            "com/intuit/karate/core/ScenarioRuntime",
            "org/spockframework/runtime/PlatformSpecRunner",
            "org/junit/platform/engine/support/hierarchical/NodeTestTask");

    public TestingFrameworkWeaver(TestListenerConfiguration configuration) {
        this.configuration = configuration;

        testingFrameworksClasses = new TestingFrameworksClasses(configuration.getFeaturesData(),
                                                                configuration.getInstrumentationSettings());
    }

    @Override
    public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classBytes) throws IllegalClassFormatException {
        try {
            ClassReader reader = new ClassReader(classBytes);
            int frameComputeType = frameComputeTypeForClass(className);
            // Passing the reader lets ASM copy the constant pool and reuse unchanged method bytes
            // in the rewritten class.
            ClassWriter cw = new ClassWriter(reader, frameComputeType);
            TestingFrameworksClassVisitor classVisitor = new TestingFrameworksClassVisitor(cw, testingFrameworksClasses.getClassMvCreatorsMap());
            // Frames are skipped when reading only where the writer recomputes them all; otherwise
            // the woven methods keep theirs, expanded as the advice adapters require.
            reader.accept(classVisitor, frameComputeType == ClassWriter.COMPUTE_FRAMES ? ClassReader.SKIP_FRAMES : ClassReader.EXPAND_FRAMES);

            // Logged at info for every class that reaches this point, whether or not any method
            // visitor matched.
            LOG.info("Instrumented class :'{}', {}", className, ClassLoaderPrinter.toString(classLoader));

            byte[] bytesAfterTransformation = cw.toByteArray();

            if (configuration.isShowBytecodeAfterInstrumentation())
                ClassDumper.dumpClass(className, bytesAfterTransformation);

            return bytesAfterTransformation;
        } catch (Exception e) {
            String message = "Failed instument class " + className;
            LOG.error(message, e);
            // A ClassFileTransformer returning null leaves the class bytes unchanged, so the class
            // loads uninstrumented instead of failing.
            if (configuration.getFeaturesData().getIgnoreClassFormatExceptions()){
                return null;
            } else {
                throw new IllegalClassFormatException(message + ": " + e.getMessage());
            }
        }
    }

    // Classes listed in CLASSES_TO_INSTRUMENT_WITH_FRAMES_COMPUTE are written with the COMPUTE_FRAMES flag,
    // all others with COMPUTE_MAXS.
    private int frameComputeTypeForClass(String className) {
        // COMPUTE_MAXS recomputes only max stack and locals. COMPUTE_FRAMES also rebuilds stack
        // map frames, which can require resolving common superclasses of types in the class.
        return CLASSES_TO_INSTRUMENT_WITH_FRAMES_COMPUTE.contains(className) ? ClassWriter.COMPUTE_FRAMES : ClassWriter.COMPUTE_MAXS;
    }

    /**
     * updateFrameworkClasses runs only for a class already in the map, and the lookup is repeated
     * after it. The result is true only when integration is enabled and the class is present after
     * that call.
     */
    public boolean shouldWeave(String regularClassName) {
        if (testingFrameworksClasses.get(regularClassName) != null)
            testingFrameworksClasses.updateFrameworkClasses();

        return configuration.getFeaturesData().getEnableTestFrameworksIntegration() && testingFrameworksClasses.get(regularClassName) != null;
    }
}
