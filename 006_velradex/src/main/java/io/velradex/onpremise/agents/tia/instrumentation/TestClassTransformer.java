/*
 * Transforms the bytes of one loaded class when it turns out to be a test class. transform adjusts
 * the renamed-method map for the class, detects the test framework, and issues Spock and runner
 * notices. It then takes one of two paths. TestNG classes get a TIA listener upserted into their
 * Listeners annotation. Other detected frameworks are rewritten by a test class visitor when TIA
 * is enabled, followed by a pass that corrects calls to renamed methods. The outcome is a result
 * object holding the framework, null for a non-test class, and the new bytes, null when nothing
 * was stored.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.commons.instrument.annotations.UpsertClassAnnotation;
import io.velradex.onpremise.agents.commons.instrument.annotations.UpsertClassAnnotationTransformer;
import io.velradex.onpremise.agents.commons.instrument.classloader.ClassLoadUtils;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testlistener.config.InstrumentationSettings;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;
import io.velradex.onpremise.agents.tia.core.SpockMonitor;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.io.IOException;
import java.util.Map;

/**
 * Handles test class specific transformation. 
 * Identifies test on the fly and instruments marked tests to notify about tests executed 
 * and tests excluded
 * 
 */
public class TestClassTransformer {

	static Logger LOG = LogFactory.getLogger(TestClassTransformer.class); 
	
	private static final String TESTNG_LISTENERS_DESCRIPTOR = "Lorg/testng/annotations/Listeners;";
	private static final String LISTENERS_FIELD_NAME = "value";

	private TIAManager tiaManager;
	private String className;
	private byte[] classFileBuffer;
	private ClassSignature classSig;
	@Getter
	private boolean dumpInstrumnentedClass;

	/**
	 * Filled in by transform and returned; its testFramework alone decides whether the class
	 * counts as a test class.
	 */
	private TestTransformResult transformResult = new TestTransformResult();
	private final EventsDispatcherWrapper eventsDispatcherWrapper;

	/**
	 * These reader and writer flags are handed to the annotation upsert transformer for TestNG
	 * classes only; the other path builds its own reader and writer.
	 */
	@Getter @Setter private int testNgClassWriterFlag = ClassWriter.COMPUTE_FRAMES;
	@Getter @Setter private int testNgClassReaderFlag = ClassReader.SKIP_FRAMES;

	@Setter
	@Getter
	private boolean testNgShadeForPowermock;

	/**
	 * Only switches JUnit4WithJunit3Style classes to the dedicated visitor; other frameworks
	 * ignore it.
	 */
	private boolean supportJUnit3StyleTests;

	private final Map<RenamedMethodKey, String> renamedMethods;
	private final RenamedMethodsHandler renamedMethodsHandler;

	private final InstrumentationSettings instrumentationSettings;

	public TestClassTransformer(TIAManager tiaManager, String className, byte[] classFileBuffer, ClassSignature classSig,
								boolean dumpInstrumentedClass, EventsDispatcher eventsDispatcherWrapper,
								Map<RenamedMethodKey, String> renamedMethods, boolean supportJUnit3StyleTests,
								InstrumentationSettings instrumentationSettings) {
        this.tiaManager     = tiaManager;
        this.className      = className;
        this.classFileBuffer= classFileBuffer;
        this.classSig       = classSig;
		this.dumpInstrumnentedClass = dumpInstrumentedClass;
        this.eventsDispatcherWrapper = new EventsDispatcherWrapper(eventsDispatcherWrapper);
        this.renamedMethods = renamedMethods;
        // The handler and the JUnit 3 style visitor both receive this one map instance.
        this.renamedMethodsHandler = new RenamedMethodsHandler(renamedMethods);
        this.supportJUnit3StyleTests = supportJUnit3StyleTests;
		this.instrumentationSettings = instrumentationSettings;
    }

    public TestTransformResult transform() {
		renamedMethodsHandler.adjustRenamedMethodsForInheritance(classSig);

        transformResult.testFramework = resolveTestClassFramework();

		notifySpockFrameworkDetected();

		// Both notices run for every class, test class or not, before any rewriting.
		JUnitRunWithAnnotationNotifier.notifyJunitRunWithAnnotation(classSig);
		IgnoreAnnotationLogger.logClassLevelIgnoreAnnotation(classSig);


		// The TestNG path runs regardless of the TIA enabled flag and does not go through
		// shouldTransform.
		if (transformResult.testFramework == TestFramework.TestNG) {
			// transform test class by adding the TestNg listener annotation to it
            // so that we can run it with the TIA TestNg listener
            transformResult.transformed = upsertTestNGListenerAnnotation(classSig.getClassName());
        } else if (shouldTransform()) {
        	doTransform();
		}

		return transformResult;
	}

    public byte[] getBytesAfterTransformation() { return transformResult.transformed; }

    public boolean isTestClass() {
    	return transformResult.isTestClass();
	}

	/**
	 * Example: a Cucumber class with Cucumber enabled only marks Cucumber as running and returns
	 * false. With Cucumber disabled, it falls to the last branch and is rewritten whenever TIA is
	 * enabled.
	 */
	private boolean shouldTransform() {
		boolean doTransform = false;
		if (transformResult.testFramework == null) {
			LOG.trace("Ignored none test-class '{}'", className);
		} else if (transformResult.testFramework == TestFramework.Cucumber && instrumentationSettings.getCucumberEnabled()) {
			CucumberMonitor.INSTANCE.setCucumberRunning();
		} else {
			doTransform = tiaManager.isEnabled();
			if (!doTransform) {
				LOG.trace("TIA is disabled, skip instrumenting of test-class '{}'", className);
			}
		}

		return doTransform;
	}

	/**
	 * Defining the bytes in this class's own loader makes the JVM check their format. A
	 * ClassFormatError or IOException is reported to the manager as a transform error instead of
	 * being thrown.
	 */
	protected void verifyTransform(byte[] byteCode) {
		try {
			// Just try to define the class, this way the class loader verifies it
			ClassLoadUtils.defineClass(byteCode, this.getClass().getClassLoader());
		}
		catch(ClassFormatError cfe){
			tiaManager.notifyTransformError(className, "Instrumentation transform verification failed: " + cfe.getMessage());
		}
		catch (IOException ioe){
			tiaManager.notifyTransformError(className, ioe.getMessage());
		}
	}

	protected void doTransform() {
		try {
			if(null != tiaManager.getExcludedTests()){
				LOG.debug("Test-class '{}': methods to be transformed '{}' ", className,tiaManager.getExcludedTests().getClassMethods(className));
			}


			ClassReader reader = new ClassReader(classFileBuffer);
			// frames are not computed by the writer
			ClassWriter classWriter = new ClassWriter(0);
			TestClassVisitor testClassVisitor =
					(transformResult.testFramework == TestFramework.JUnit4WithJunit3Style && supportJUnit3StyleTests)
							? new JUnit4ClassVisitorForJUnit3StyleTests(tiaManager, classWriter, classSig, renamedMethods,
							eventsDispatcherWrapper)
							: new TestClassVisitor(tiaManager, classWriter, classSig, transformResult.testFramework);

			reader.accept(testClassVisitor, ClassReader.EXPAND_FRAMES);

			// An empty array stands for "not instrumented"; only the final length check decides
			// whether any bytes are stored.
			byte[] transformationResult = new byte[0];
			if(testClassVisitor.isInstrumented()) {
				transformationResult = classWriter.toByteArray();
				LOG.debug("Test-class '{}' methods were excluded according to TIA recommendations",className);
			}
			LOG.trace("Test-class '{}': visited  methods '{}' ", className, testClassVisitor.getVisitedMethodNames());

			transformationResult = renamedMethodsHandler.correctCallsToRenamedMethods(testClassVisitor.isInstrumented(), transformationResult, classFileBuffer);

			// Only a non-empty result is stored and optionally dumped; otherwise transformed stays
			// null.
			if(transformationResult.length > 0) {
			    transformResult.transformed = transformationResult;

				if(dumpInstrumnentedClass) {
					ClassDumper.dumpClass(className, transformResult.transformed);
				}
			} else {
				LOG.trace("Test-class '{}' was not instrumented for TIA", className);
			}
		}

		catch(Throwable th) {
			// Any failure, Errors included, is logged and reported to the manager rather than
			// propagated; a failure before the bytes are stored leaves transformed null.
			LOG.error(String.format("Exception transforming class %s, error: %s", className, th.getMessage()), th);
			tiaManager.notifyTransformError(className, "Instrumentation transform failed: " + th.getMessage());
		}
	}

    private TestFramework resolveTestClassFramework() {
        // Falls back to the manager's hidden-test detection only when the type detector finds no
        // framework; null from both marks a non-test class.
        TestFramework testFramework = TestFrameworkTypeDetector.detect(classSig);

		if (testFramework == null) {
			testFramework = tiaManager.detectHiddenTestClass(classSig);
		}

		return testFramework;
    }

    /**
     * Upsert @Listeners annotation with the TestNG listener matching the configured test level
     */
    private byte[] upsertTestNGListenerAnnotation(String className) {
        // The listener added depends on the configured TestNG test level and the Powermock shade
        // flag. It is appended to the array in the class's Listeners annotation value.
        UpsertClassAnnotationTransformer upsertClassAnnotationTransformer =
                UpsertClassAnnotation.createTransformerForAddingObjectToArray(className,
                        TESTNG_LISTENERS_DESCRIPTOR,
                        LISTENERS_FIELD_NAME,
                        TestNGListenerType.toListenerDescriptor(tiaManager.getConfiguration().getTiaSettings().getTestNgTestLevel(), testNgShadeForPowermock)
                );

        upsertClassAnnotationTransformer.setClassWriterFlag(testNgClassWriterFlag);
        upsertClassAnnotationTransformer.setClassReaderFlag(testNgClassReaderFlag);

        return upsertClassAnnotationTransformer.transform(classFileBuffer);
    }


	private void notifySpockFrameworkDetected() {
		// Checking the monitor first means the Spock notice goes out when the monitor is not yet
		// marked, not once per Spock class.
		if (transformResult.testFramework == TestFramework.Spock && !SpockMonitor.INSTANCE.isSpockRunning()) {
			SpockMonitor.INSTANCE.setSpockRunning();
			AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO,
					"Groovy Spock framework detected");
		}
	}

	/**
	 * Lombok generates accessors, equals, hashCode and toString for both fields; the enclosing
	 * class also assigns the fields directly.
	 */
	@Data
	public static class TestTransformResult {
		private TestFramework testFramework=null;
		private byte[] transformed=null;
		/**
		 * A class counts as a test class whenever any framework was resolved, even if no bytes
		 * were changed.
		 */
		public boolean isTestClass() { return testFramework != null; }
	}

}
