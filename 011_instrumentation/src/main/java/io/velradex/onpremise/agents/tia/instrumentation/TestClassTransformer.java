package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.annotations.UpsertClassAnnotation;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import lombok.Data;
import lombok.Getter;

import java.util.Map;

public class TestClassTransformer {
    static Logger LOG = LogFactory.getLogger(TestClassTransformer.class);

    private static final String TESTNG_LISTENERS_DESCRIPTOR="Lorg/testng/annotations/Listeners;";
    private static final String LISTENERS_FIELD_NAME="value";

    private TIAManager tiaManager;
    private String className;
    private byte[] classFileBuffer;
    private ClassSignature classSig;

    @Getter
    private boolean dumpInstrumnentedClass;
    private TestTransformResult transformResult = new TestTransformResult();

    private final EventsDispatcherWrapper eventsDispatcherWrapper;

    private boolean supportJUnit3StyleTests;
    private final Map<RenamedMethodKey, String> renamedMethods;
    private final RenamedMethodsHandler renamedMethodsHandler;

    public TestClassTransformer(TIAManager tiaManager, String className, byte[] classFileBuffer, ClassSignature classSig, boolean dumpInstrumentedClass,
                                EventsDispatcher eventsDispatcherWrapper,
                                Map<RenamedMethodKey, String> renamedMethods,
                                boolean supportJUnit3StyleTests) {
        super();
        this.tiaManager = tiaManager;
        this.className = className;
        this.classFileBuffer = classFileBuffer;
        this.classSig = classSig;
        this.dumpInstrumnentedClass = dumpInstrumentedClass;
        this.eventsDispatcherWrapper = new EventsDispatcherWrapper(eventsDispatcherWrapper);
        this.renamedMethods = renamedMethods;
        this.renamedMethodsHandler = new RenamedMethodsHandler(renamedMethods);
        this.supportJUnit3StyleTests = supportJUnit3StyleTests;
    }

    public TestTransformResult transform() {

        // Must run before detection and visiting, because the renamed-method map is read by the
        // handler and by the JUnit3-style visitor later on.
        renamedMethodsHandler.adjustRenamedMethodsForInheritance(classSig);
        transformResult.testFramework = resolveTestClassFramework();

        // TestNG classes skip the TIA enabled check and the visitor; they only get a listener
        // added to the Listeners annotation, and the transformer's result is stored as is.
        if (transformResult.testFramework == TestFramework.TestNG) {
            transformResult.transformed = upsertTestNGListenerAnnotation();
        } else {
            if (shouldTransform()) {
                doTransform();
            }
        }
        return transformResult;
    }

    public byte[] getBytesAfterTransformation() {
        return transformResult.transformed;
    }

    public boolean isTestClass() {
        return transformResult.isTestClass();
    }

    /**
     * Cucumber classes are never transformed here; seeing one only marks Cucumber as running.
     */
    private boolean shouldTransform() {
        boolean doTransform = false;
        if (transformResult.testFramework == null) {
            LOG.debug("Ignored none test-class '{}'", this.className);
        }
        else if (transformResult.testFramework == TestFramework.Cucumber) {
            CucumberMonitor.INSTANCE.setCucumberRunning();
        }
        else {
            doTransform = this.tiaManager.isEnabled();
            if (!doTransform) {
                LOG.debug("TIA is disabled, skip instrumenting of test-class '{}'", this.className);
            }
        }

        return doTransform;
    }

    protected void doTransform() {
        ClassReader reader = new ClassReader(classFileBuffer);
        // Flags of zero mean no max or frame computation by the writer, so visitors must keep
        // stack sizes and frames valid themselves; frames are expanded on read for that reason.
        ClassWriter cw = new ClassWriter(0);

        TestClassVisitor testClassVisitor;
        // The JUnit3-style visitor is used only when the class was detected as that kind and the
        // support flag is on; otherwise such classes go through the general visitor.
        if (transformResult.testFramework == TestFramework.JUnit4WithJunit3Style && supportJUnit3StyleTests) {
            testClassVisitor = new JUnit4ClassVisitorForJUnit3StyleTests(tiaManager, cw, classSig, renamedMethods, eventsDispatcherWrapper);
        } else {
            testClassVisitor = new TestClassVisitor(tiaManager, cw, classSig, transformResult.testFramework);
        }

        reader.accept(testClassVisitor, ClassReader.EXPAND_FRAMES);
        byte[] transformationResult = new byte[0];

        // The visitor's own output is kept only when it reports instrumentation; otherwise the
        // array stays empty, and an empty result is what marks the class as unchanged further
        // down.
        if (testClassVisitor.isInstrumented()) {
            transformationResult = cw.toByteArray();
            LOG.debug("Test-class '{}' methods were excluded according for TIA recommendations", this.className);
        }

        // redirect calls to methods that were renamed
        transformationResult = renamedMethodsHandler.correctCallsToRenamedMethods(
                testClassVisitor.isInstrumented(), transformationResult, classFileBuffer);

        // An empty array means no change, so transformed stays null and the caller keeps the class
        // bytes it already has.
        if (transformationResult.length > 0) {
            transformResult.transformed = transformationResult;
            if (dumpInstrumnentedClass) {
                ClassDumper.dumpClass(className, transformResult.transformed);
            }
        } else {
            LOG.debug("Test-class '{}' was not instrumented for TIA", this.className);
        }
    }

    private TestFramework resolveTestClassFramework() {
        TestFramework testFramework = TestFrameworkTypeDetector.detect(classSig);
        // Signature-based detection is tried first, and the manager's check only when it finds
        // nothing; a null from both means not a test class.
        if (testFramework == null) {
            testFramework = tiaManager.detectHiddenTestClass(classSig);
        }
        return testFramework;
    }

    private byte[] upsertTestNGListenerAnnotation() {
        return UpsertClassAnnotation.createTransformerForAddingObjectToArray(
                "Lorg/testng/annotations/Listeners;",
                "value",
                TestNGListenerType.toListenerDescriptor(this.tiaManager.getConfiguration().getTiaSettings().getTestNgTestLevel()))
                .transform(classFileBuffer);
    }


    /**
     * A null testFramework means not a test class; a null transformed means the bytes were left
     * unchanged.
     */
    @Data
    public static class TestTransformResult {
        private TestFramework testFramework = null;
        private byte[] transformed = null;

        public boolean isTestClass() {
            return testFramework != null;
        }
    }
}
