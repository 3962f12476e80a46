/*
 * Works out which test framework a class uses from its signature: class annotations first, then
 * the first method whose Test annotation maps to a framework, then JUnit 3 style inheritance. It
 * also tells whether the current run is Cucumber-related, either from the call stack or from a
 * test description's class name. The static classesExtendingTestCase list is shared across calls,
 * so a deeper JUnit 3 subclass is found only if its superclass was detected earlier.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.TestFramework;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class containing methods for analyzing @Test annotations of a class or method and returning its type. 
 */
public final class TestFrameworkTypeDetector {

	private static final Logger LOG = LogFactory.getLogger(TestFrameworkTypeDetector.class);
	
	private static final String JUNIT_3_STYLE_TEST_BASE_CLASS = "junit.framework.TestCase";
	
	private static final String TEST_ANNOTATION = "Test";

    private static final String CUCUMBER = "cucumber";
    
    private static final String GROOVY_SPOCK_SPEC_METADATA_ANNOTATION = "org.spockframework.runtime.model.SpecMetadata";

	/**
	 * Dotted names of every class found to be JUnit 3 style; it only grows, and it lets subclasses
	 * of those classes match as well.
	 */
	private static final List<String> classesExtendingTestCase = new ArrayList<>();

	private static final String CUCUMBER_BASE_PACKAGE = "cucumber.runtime";

	private static final String CUCUMBER_IO_BASE_PACKAGE = "io.cucumber";

	private TestFrameworkTypeDetector() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

	public static TestFramework detect(ClassSignature classSig) {
		TestFramework testFramework = detectTestFrameworkByClass(classSig.getAnnotations());
		
		if (testFramework == null)
		{
			for(MethodSignature mSig : classSig.getMethods())
			{
				testFramework = detectTestFrameworkByMethod(mSig.getAnnotations());
				if (testFramework != null) {
				    // A match found on a method returns here, so the debug log below is written
				    // only for class-level matches.
				    return testFramework;
				}
			}
		}
        if (testFramework != null) {
            LOG.debug("Detected testFramework: '{}' in class '{}'", testFramework, classSig.getClassName());
        }
		if (testFramework == null) {
			return detectJUnit3StyleTestClass(classSig);
		} else {
			return testFramework;
		}
	}
	
    public static boolean isCucumberRelatedExecution() {
		// A new exception, never thrown, captures the current thread's stack.
		StackTraceElement[] stackTrace = new RuntimeException().getStackTrace();
		for(StackTraceElement stackTraceElement : stackTrace)
		{
			if(stackTraceElement.getClassName().startsWith(CUCUMBER_BASE_PACKAGE) || stackTraceElement.getClassName().startsWith(CUCUMBER_IO_BASE_PACKAGE)) {
				return true;
			}
		}
		
		return false;
	}

	public static boolean isCucumberRelatedExecution(Object testDescription) {
		return testDescription != null && testDescription.getClass().getName().startsWith(CUCUMBER_IO_BASE_PACKAGE);
	}


	private static TestFramework detectTestFrameworkByClass(List<AnnotationInfo> annotations) {
		if (!annotations.isEmpty()) {
			for (AnnotationInfo annotation : annotations) {
				// The first Test or Spock annotation ends the scan, and a Test annotation returns
				// whatever detectFramework gives, even null; a RunWith without a Cucumber value
				// lets the scan go on.
				if(TEST_ANNOTATION.equals(annotation.getName())) {
					return TestFrameworkMeta.detectFramework(annotation.getClassName());
				} else if("RunWith".equals(annotation.getName())) {
					for(String key : annotation.getSimpleValues().keySet()) {
						// Each simple value is cast to String and searched for the lowercase
						// substring, case-sensitively.
						if(((String) annotation.getSimpleValues().get(key)).contains(CUCUMBER)) {
							return TestFramework.Cucumber;
						}
					}
				} else if(GROOVY_SPOCK_SPEC_METADATA_ANNOTATION.equals(annotation.getClassName())) {
				    return TestFramework.Spock;
				}
				
			}
		}
		return null;
	}
	
    private static TestFramework detectTestFrameworkByMethod(List<AnnotationInfo> annotations) {
		if (!annotations.isEmpty()) {
			for (AnnotationInfo annotation : annotations) {
				if(TEST_ANNOTATION.equals(annotation.getName())) {
					return TestFrameworkMeta.detectFramework(annotation.getClassName());
				} 
			}
		}
		return null;
	}

    private static TestFramework detectJUnit3StyleTestClass(ClassSignature classSignature) {
		String superName = classSignature.getSuperName();
		// superName is compared in dotted form, matching the dotted names added below. For
		// example, if A extends TestCase and is detected first, a later class B extending A also
		// matches.
		if (JUNIT_3_STYLE_TEST_BASE_CLASS.equals(superName) || classesExtendingTestCase.contains(superName)) {
			String className = classSignature.getClassName().replace('/', '.');
			LOG.debug("JUnit 3 style tests detected in class {}", className);
			classesExtendingTestCase.add(className);
			return TestFramework.JUnit4WithJunit3Style;
		}
		return null;
	}
	
	
}
