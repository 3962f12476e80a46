/*
 * Receives JUnit4 run-listener events through one shared instance and turns them into test start,
 * end and skip reports for the base helper. Every public entry first checks isInstrumentedVersion
 * and a null argument, then works inside a catch of Throwable that reports instead of rethrowing.
 * Two pieces of state are shared across calls: the lazily resolved JUnit4 version and testRunInfo,
 * which remembers started tests and their results between testStarted, testFailure and
 * testFinished. A test therefore ends with FAILED only if its failure arrives after its start and
 * before its finish. Failures outside a started test, and ignored classes under Gradle, are
 * reported as skips of every test in the class.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.apache.maven.artifact.versioning.ComparableVersion;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.infra.JUnitIntegrationHelper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;
import io.velradex.onpremise.agents.tia.core.GradleMonitor;
import io.velradex.onpremise.agents.tia.instrumentation.TestFrameworkTypeDetector;

import java.lang.reflect.Method;
import java.util.List;

public class JUnit4WeavingHelper extends JUnitIntegrationHelper {

	private static Logger LOG = LogFactory.getLogger(JUnit4WeavingHelper.class);

	/**
	 * Volatile, so the unsynchronized read in getOrFindJunitVersion sees a value written inside
	 * the synchronized trySetJunit4Version.
	 */
	private volatile String JUnit4Version = null;  // version of JUnit4

	/**
	 * Shared by all callers through the single instance.
	 */
	private TestRunInfo testRunInfo = new TestRunInfo();

	public static final String INTERNAL_CLASS_NAME = Type.getInternalName(JUnit4WeavingHelper.class);

	public static final String CLASS_DESC = ClassNameConverter.classBinNameToMethodInsnDesc(INTERNAL_CLASS_NAME);

	/**
	 * Cut-off below which testFailure(Failure) handles single failures.
	 */
	private static final ComparableVersion JUNIT_4_11 = new ComparableVersion("4.11");

	/**
	 * Sole instance, since the constructor is private.
	 */
	private static final JUnit4WeavingHelper INSTANCE = new JUnit4WeavingHelper();

	private JUnit4WeavingHelper() {
		super(JUnitVersionMonitor.JUnitVersion.JUnit4);
	}

	public static JUnit4WeavingHelper getInstance() {
		return INSTANCE;
	}

	public void testRunStarted(Description description) {
		if (!isInstrumentedVersion()) {
			return;
		}
		if (description == null) {
			LOG.warn("'testRunStarted': description is null.");
			return;
		}
		LOG.info("Starting to run tests. description: '{}'", getHashCode(description));
		try {
			ensureInitialized(description);
		}
		catch(Throwable e) {
			reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testRunStarted'", e);
		}
	}

	public void testRunFinished(Result result) {
		if (!isInstrumentedVersion()) {
			return;
		}
		if (result == null) {
			LOG.warn("'testRunFinished': result is null.");
			return;
		}
		try {
			ensureInitialized(result);
			// Logged before resetExecutionId so the message shows the id of the run that is
			// finishing.
			LOG.info("Finished all tests for executionId: '{}', {}", getExecutionId(), getTestsCounter());
			resetExecutionId();
		}
		catch(Throwable e) {
			reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testRunFinished'", e);
		}
	}

	public void testStarted(Description description, RunNotifier runNotifier) {
		// Cucumber-related executions are not reported from here, at start or at finish.
		if (!isInstrumentedVersion() || TestFrameworkTypeDetector.isCucumberRelatedExecution()) {
			return;
		}
		if (description == null) {
			LOG.warn("'testStarted': description is null.");
			return;
		}
		try {
			DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);

			// The dummy test is recognised before any initialization or reporting takes place.
			if (descriptionWrapper.getMethodName().equals("testDummyVelraDex")) {
				LOG.info("Ignoring dummy VelraDex test start.");
				return;
			}

			if (runNotifier != null) {
				// Once the notifier has been asked to stop, the test is not reported as started.
				boolean pleaseStop = getPleaseStop(runNotifier);
				LOG.debug("Field pleaseStop is set to: '{}'", pleaseStop);
				if (pleaseStop) {
					LOG.info("Field pleaseStop is set to: '{}', runNotifier: '{}'", pleaseStop, getHashCode(runNotifier));
					return;
				}
			}

			// Suite descriptions are passed through only when isCucumber treats them as scenarios.
			if (!descriptionWrapper.isTest() && !isCucumber(descriptionWrapper)) {
				LOG.info("Ignoring the current description since its not a test. Description: '{}', runNotifier: '{}'", JsonObjectMapper.toJson(description), getHashCode(runNotifier));
				return;
			}

			ensureInitialized(description);

			String testName = descriptionWrapper.getFullTestMethodName();
			// The start time recorded here is what calculateTestDuration reads in testFinished.
			initTestStartTime(testName);
			String methodName = JUnit4TestNameMethodMapperHelper.methodNameByTestName(testName);

			// A mapped method name that differs from the test name marks a parameterized run. For
			// example, com.x.FooTest.testAdd[0] mapped to com.x.FooTest.testAdd is reported as
			// PARAMETRIZED with the method as its external id; otherwise the test is reported
			// without one.
			if (methodName != null && !testName.equals(methodName)) {
				handleTestStart(testName, methodName, TestFramework.JUnit4, TestType.PARAMETRIZED.typeForApi());
			} else {
				handleTestStart(testName, ExternalTestId.NONE, TestFramework.JUnit4, TestType.UNSET.typeForApi());
			}

			// Registered after the start is handled, so a failure arriving later finds it in
			// testRunInfo and is recorded against it.
			testRunInfo.testStarted(testName);
		}
		catch (Throwable e) {
			reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testStarted'", e);
		}
	}
	
	public void testFailure(Failure failure) {
		if (!isInstrumentedVersion()) return;
		if (failure == null) {
			LOG.warn("'testFailure': failure is null.");
			return;
		}
		try {
		    // The version is resolved through the Failure object's class loader on first use; if
		    // it stays unknown, the failure is dropped.
		    String junit4version = getOrFindJunitVersion(failure);
		    if (StringUtils.isNullOrEmpty(junit4version)){
		        return; // couldn't resolve JUnit4 version
            }
		    ComparableVersion junit4ComparableVersion = new ComparableVersion(junit4version);

		    // only versions below 4.11 are handled here
		    if (junit4ComparableVersion.compareTo(JUnit4WeavingHelper.JUNIT_4_11) >= 0){
		        return;
            }

		    testFailure((Object)failure);
		}
		catch(Throwable e) {
			reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testFailure'", e);
		}
	}

	public void testFailures(List<Failure> failures) {
		if (!isInstrumentedVersion()) {
			return;
		}
		if (failures == null) {
			LOG.warn("'testFailures': failures is null.");
			return;
		}

		// Iterating as Object selects the private testFailure(Object) overload, so each item skips
		// the version check and the per-call catch in testFailure(Failure).
		for (Object failure : failures) {
			testFailure(failure);
		}
	}

	public void testAssumptionFailure(Failure failure) {
		if (!isInstrumentedVersion()) {
			return;
		}
		if (failure == null) {
			LOG.warn("'testAssumptionFailure': failure is null.");
			return;
		}
		try {
			FailureWrapper failureWrapper = new FailureWrapper(failure);
			// An assumption failure is reported the same way as an ignored test, as a skip.
			reportTestIgnored(failureWrapper.getDescription());
		}
		catch (Throwable e) {
			reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testAssumptionFailure'", e);
		}
	}

	public void testIgnored(Description description) {
		if (!isInstrumentedVersion()) {
			return;
		}
		if (description == null) {
			LOG.warn("'testIgnored': description is null.");
			return;
		}
		try {
			reportTestIgnored(description);
		}
		catch(Throwable e) {
			reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testIgnored'", e);
		}
	}

	public void testFinished(Description description) {
		if (!isInstrumentedVersion() || TestFrameworkTypeDetector.isCucumberRelatedExecution()) {
			return;
		}
		if (description == null) {
			LOG.warn("'testFinished': description is null.");
			return;
		}

		try {
			DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
			if (!descriptionWrapper.isTest() && !isCucumber(descriptionWrapper)) {
				LOG.info("Ignoring the current description since its not a test. Description: '{}'", JsonObjectMapper.toJson(descriptionWrapper));
				return;
			}

			if (descriptionWrapper.getMethodName().equals("testDummyVelraDex")) {
				LOG.info("Ignoring dummy VelraDex test end.");
				return;
			}

			ensureInitialized(description);
			String testName = descriptionWrapper.getFullTestMethodName();
			descriptionWrapper.getFullTestMethodName();
			// Duration is measured from the start time recorded in testStarted under the same
			// name.
			long duration = calculateTestDuration(testName);
			// Takes the result stored for this test, which is FAILED if a failure was recorded
			// after its start.
			TestResult testResult = testRunInfo.testFinished(testName);

			handleTestEnd(testName, testResult, duration);
		}
		catch (Throwable e) {
			reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testFinished'", e);
		}
	}

	private boolean getPleaseStop(Object runNotifier){
		// The field name differs between JUnit versions up to 4.11 and from 4.12 on.
		String PLEASE_STOP_UP_TO_4_11_INCLUDING = "fPleaseStop";
		String PLEASE_STOP_FROM_4_12_INCLUDING_AND_ABOVE = "pleaseStop";

		// A missing field yields null, which makes the code try the newer field name next and, if
		// that is also missing, treat the notifier as not stopping.
		Boolean pleaseStop = (Boolean) ReflectionUtils.getFieldSafeSilent(runNotifier, PLEASE_STOP_UP_TO_4_11_INCLUDING);

		if (pleaseStop == null) {
			pleaseStop = (Boolean) ReflectionUtils.getFieldSafeSilent(runNotifier, PLEASE_STOP_FROM_4_12_INCLUDING_AND_ABOVE);
		}

		if (pleaseStop == null) {
			return false;
		}

		return pleaseStop;
	}

	private String getOrFindJunitVersion(Object referenceObject){
		// Fast path without locking once the version is known; an empty value is treated as
		// unknown.
		if (StringUtils.isNotEmpty(this.JUnit4Version)){
			return this.JUnit4Version;
		}

		trySetJunit4Version(referenceObject);

		return this.JUnit4Version;
	}

	private synchronized void trySetJunit4Version(Object referenceObject){
		// Checked again under the lock so only one thread performs the lookup.
		if (StringUtils.isNotEmpty(this.JUnit4Version)){
			return;
		}

		try{
			Class<?> clazz = referenceObject.getClass();
			ClassLoader classLoader = clazz.getClassLoader();
			// Loading through the reference object's loader returns the Version class that the
			// running tests see. A failure here, including a null loader, is reported and leaves
			// the field empty, so a later call tries again.
			clazz = classLoader.loadClass("junit.runner.Version");
			java.lang.reflect.Method method = clazz.getMethod("id");
			this.JUnit4Version = (String) method.invoke(null);
		}
		catch(Exception e){
			reportException(JUnit4WeavingHelper.class, "Error getting Junit4 version", e);
		}
	}

	private void testFailure(Object failure) {
		FailureWrapper failureWrapper = new FailureWrapper(failure);
		ensureInitialized(failure);

		Object description = failureWrapper.getDescription();
		DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
		String testName = descriptionWrapper.getFullTestMethodName();
		
		// A failure for a test that was started becomes its stored result; otherwise it is taken
		// as a class-level failure.
		if (testRunInfo.isStarted(testName)) {
			LOG.debug("Test '{}' has failed. failure: '{}', description:'{}'", testName, getHashCode(failure), getHashCode(description));
			testRunInfo.setTestResult(testName, TestResult.FAILED);
		}
		else {
			testClassFailure(descriptionWrapper);
		}
	}

	private void testClassFailure(DescriptionWrapper descriptionWrapper) {
		if (TestFrameworkTypeDetector.isCucumberRelatedExecution()) {
			return;
		}

		Class<?> testClass = descriptionWrapper.getTestClass();
		if (testClass == null) {
			LOG.error("Test class is 'null', test failure cannot be handled");
			return;
		}

		// Every test method of the failed class is reported as skipped.
		List<String> testMethodNames = descriptionWrapper.resolveClassTestMethodsNames();
		LOG.info("Failed execute class '{}'; contained tests will be reported as skipped: {}", testClass.getName(), testMethodNames);

		for(String testName : testMethodNames) {
			handleTestSkip(testName, ExternalTestId.NONE, TestFramework.JUnit4, TestType.UNSET.typeForApi());
		}
	}

	private void testClassIgnore(DescriptionWrapper descriptionWrapper) {
		if (TestFrameworkTypeDetector.isCucumberRelatedExecution()) {
			return;
		}

		Class<?> testClass = descriptionWrapper.getTestClass();
		if (testClass == null) {
			LOG.error("Test class is 'null', test ignore cannot be handled");
			return;
		}

		List<String> testMethodNames = descriptionWrapper.resolveClassTestMethodsNames();
		LOG.info("Ignore execute class '{}'; contained tests will be reported as skipped: {}", testClass.getName(), testMethodNames);

		for(String testName : testMethodNames) {
			handleTestSkip(testName, ExternalTestId.NONE, TestFramework.JUnit4, TestType.UNSET.typeForApi());
		}
	}

	private void reportTestIgnored(Object description) {
		if (TestFrameworkTypeDetector.isCucumberRelatedExecution()) {
			return;
		}

		DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
		ensureInitialized(descriptionWrapper.getDescription());

		String testName = descriptionWrapper.getFullTestMethodName();
		String methodName = descriptionWrapper.getMethodName();

		// Under Gradle, a description with no method name stands for a whole class, so each of its
		// tests is skipped; in every other case the single test is skipped.
		if (methodName == null && GradleMonitor.isGradleRunning()) {
			testClassIgnore(descriptionWrapper);
		} else {
			LOG.debug("Test '{}' have been skipped. Description: '{}'", testName, getHashCode(descriptionWrapper.getDescription()));
			handleTestSkip(testName, ExternalTestId.NONE, TestFramework.JUnit4, TestType.UNSET.typeForApi());
		}
	}

	private void ensureInitialized(Object versionReferenceObject) {
		// The version lookup needs a JUnit object to find its class loader, so it is done here
		// before the base initialization.
		if(StringUtils.isNullOrEmpty(this.JUnit4Version))
			trySetJunit4Version(versionReferenceObject);

		ensureInitialized();
	}

	private boolean isCucumber(DescriptionWrapper descriptionWrapper) {
		boolean isSuite = descriptionWrapper.isSuite();
		boolean childHasTestClass = false;
		for (Object child : descriptionWrapper.getChildren()) {
			DescriptionWrapper childWrapper = new DescriptionWrapper(child);
			if (childWrapper.isTest() && (childWrapper.getTestClass() != null)) {
				childHasTestClass = true;
				break;
			}
		}

		// A suite counts as Cucumber when none of its children is a test with a class; a suite
		// with no children also counts.
		boolean isCucumber = isSuite && !childHasTestClass;
		return isCucumber;
	}

	private String getHashCode(Object object) {
		// Identity hash plus the object's own hash, for example 12345|678; for null, only the
		// identity hash 0 is returned.
		int identityHashCode = System.identityHashCode(object);
		String hashCode = Integer.toString(identityHashCode);
		if (object != null) {
			hashCode += "|" + object.hashCode();
		}
		return hashCode;
	}

}
