/*
 * Receives the calls woven into JUnit 3 test-result methods and turns them into test start and end
 * events. startTest resets a pass flag, records a start time and reports the start; addError and
 * addFailure clear the flag; endTest reports passed or failed with the elapsed time. Each entry
 * point returns early when JUnit 3 is not the relevant version or the test is null. startTest and
 * endTest also skip Cucumber-related runs and tests whose name ends in testDummyVelraDex. Test
 * names are the class name plus TestCase.getName, read by reflection through the instrumented
 * class provider.
 */
package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.infra.ClassProvider;
import io.velradex.onpremise.agents.integrations.infra.JUnitIntegrationHelper;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;
import io.velradex.onpremise.agents.tia.instrumentation.TestFrameworkTypeDetector;

import junit.framework.Test;
import lombok.Setter;

public class JUnit3WeavingHelper extends JUnitIntegrationHelper {
	
	private static Logger LOG = LogFactory.getLogger(JUnit3WeavingHelper.class);

	/**
	 * Woven code calls getInstance and the test methods through these names, so they must keep
	 * matching this class and its method signatures.
	 */
	public static final String INTERNAL_CLASS_NAME = Type.getInternalName(JUnit3WeavingHelper.class);
	public static final String CLASS_DESC = ClassNameConverter.classBinNameToMethodInsnDesc(INTERNAL_CLASS_NAME);

	@Setter
	private ClassProvider instrumentedClassProvider;

	/**
	 * A single flag on the single instance, so the outcome of only one test is tracked at a time:
	 * startTest sets it true, addError and addFailure set it false, and endTest reads it.
	 */
	private boolean hasTestPassed = true;

	/**
	 * Woven calls always go through getInstance, so every instrumented result method shares this
	 * object and its state.
	 */
	private static final JUnit3WeavingHelper INSTANCE = new JUnit3WeavingHelper();

	// Resolved lazily through the instrumented class provider.
	private Class<?> testCaseClass;
	
	private JUnit3WeavingHelper() {
		super(JUnitVersionMonitor.JUnitVersion.JUnit3);
	}
	
	public static JUnit3WeavingHelper getInstance() {
		return INSTANCE;
	}

	public void startTest(Test test) {
		if (!INSTANCE.isInstrumentedVersion()) {
			return;
		}
		if (TestFrameworkTypeDetector.isCucumberRelatedExecution()) {
			return; // If it is Cucumber/Jbehave test do not report this
		}
		if (test == null) {
			LOG.info("JUnit3WeavingHelper.startTest - Ignoring the current test since it is 'null'");
			return;
		}
		String testName = getTestMethodName(test);
		// Tests whose full name ends with testDummyVelraDex are never reported.
		if (testName.endsWith("testDummyVelraDex")) {
			LOG.info("Ignoring dummy VelraDex test start.");
			return;
		}

		this.ensureInitialized();
		// Resets the flag before reporting, so a failure recorded for an earlier test does not
		// carry into this one.
		resetFailedState();
		// Keyed by the full name that endTest computes again, so calculateTestDuration finds this
		// entry.
		initTestStartTime(testName);
		handleTestStart(testName, ExternalTestId.NONE, TestFramework.Junit3, TestType.UNSET.typeForApi());
	}

	public void addError(Test test, Throwable t) {
		if(!INSTANCE.isInstrumentedVersion()) {
			return;
		}
		if (test == null) {
			LOG.info("JUnit3WeavingHelper.addError - Ignoring the current test since it is 'null'");
			return;
		}
		this.ensureInitialized();
		String testName = getTestMethodName(test);

		LOG.error("Test '{}' has failed due to an error. Error: {}", testName, t);
		markTestStateAsFailed();
	}

	public void addFailure(Test test, Error e) {
		if(!INSTANCE.isInstrumentedVersion()) {
			return;
		}
		if (test == null) {
			LOG.info("JUnit3WeavingHelper.addFailure - Ignoring the current test since it is 'null'");
			return;
		}
		this.ensureInitialized();
		String testName = getTestMethodName(test);
		
		LOG.info("Test '{}' has failed due to a failure.", testName);
		markTestStateAsFailed();
	}

	public void endTest(Test test) {
		if (!INSTANCE.isInstrumentedVersion()) {
			return;
		}
		if (TestFrameworkTypeDetector.isCucumberRelatedExecution()) {
			return; // If it is Cucumber/Jbehave test do not report this
		}
		if (test == null) {
			LOG.info("JUnit3WeavingHelper.endTest - Ignoring the current test since it is 'null'");
			return;
		}

		String testName = getTestMethodName(test);

		// Same dummy-name check as in startTest, so a skipped start never reaches a duration
		// lookup that lacks a recorded start time.
		if (testName.endsWith("testDummyVelraDex")) {
			LOG.info("Ignoring dummy VelraDex test start.");
			return;
		}

		this.ensureInitialized();

		long duration = calculateTestDuration(testName);

		// Reports FAILED if addError or addFailure ran since the last startTest, and PASSED
		// otherwise.
		TestResult result = hasTestPassed ? TestResult.PASSED : TestResult.FAILED;

		this.handleTestEnd(testName, result, duration);
	}

	@Override
	public synchronized void ensureInitialized() {
		if (instrumentedClassProvider == null) {
			new EventsDispatcherWrapper.InitializationException("instrumentedClassProvider");
		}

		super.ensureInitialized();
	}

	private void markTestStateAsFailed() {
		hasTestPassed = false;
	}

	private void resetFailedState() {
		hasTestPassed = true;
	}
	
	/**
	 * Builds "className.methodName": a FooTest instance whose getName returns "testBar" gives
	 * "FooTest.testBar" with its package prefix. If the name lookup fails, the result ends in a
	 * dot, as in "FooTest.".
	 */
	private String getTestMethodName(Test test) {
		if (test == null) {
			return "<test was null>";
		}
		Class<? extends Test> testClass = test.getClass();
		if (testClass == null) {
			return "<test class was null>";
		}
		String className = testClass.getName();
		String methodName = tryGetTestMethodName(test);
		String fullName = className + "." + methodName;
		return fullName;
	}
	
	private String tryGetTestMethodName(Test test) {
		String testName = "";
		try {
			// Requires the provider to be set; the class is resolved once and then cached.
			if (this.testCaseClass == null) {
				this.testCaseClass = instrumentedClassProvider.getClass("junit.framework.TestCase");
			}
			// Calls getName as declared on TestCase; a Test that is not a TestCase, or a null
			// name, throws here and leaves the name empty once the exception is reported.
			testName = testCaseClass.getMethod("getName").invoke(test).toString();
		} catch (Exception e) {
			reportException(JUnit3WeavingHelper.class, "Failed to retrieve test name. ", e);
		}
		return testName;
	}
	

}
