/*
 * Maps each TestNG test level to a listener type and formats that listener's internal class name
 * or type descriptor, optionally under the shaded org/testng/ prefix. The enum constant's name
 * fills %s, so constant names must equal the listener class names.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.config.TiaSettings.TestNGTestLevel;

public enum TestNGListenerType 
{
	TestNGDefaultListener(TestNGTestLevel.method),
	TestNGTestClassListener(TestNGTestLevel.testClass),
	TestNGSuiteTestListener(TestNGTestLevel.suiteTest),
    TestNGQuantumTestListener(TestNGTestLevel.quantumFeature);

	private static final Logger LOG = LogFactory.getLogger(TestNGListenerType.class);
	
	//used when building the listener class name (the shaded variant places the listener under the "org/testng/" package)
	private static final String DEFAULT_TESTNG_LISTENER_CLASS_NAME_FMT = "io/velradex/onpremise/agents/testng/listeners/%s";
	
	/**
	 * Shaded format prefixes the default path with "org/testng/", e.g.
	 * org/testng/io/velradex/onpremise/agents/testng/listeners/TestNGDefaultListener.
	 */
	private static final String SHADED_TESTNG_LISTENER_CLASS_NAME_FMT = "org/testng/" + DEFAULT_TESTNG_LISTENER_CLASS_NAME_FMT;
	
	private TestNGTestLevel testLevel;
	
	private TestNGListenerType(TestNGTestLevel testLevel)
	{
		this.testLevel = testLevel;
	}

	/**
	 * Linear scan over the constants; a level with no matching constant, including null, falls
	 * back to TestNGDefaultListener with a warning.
	 */
	public static TestNGListenerType getValue(TestNGTestLevel level)
	{
		for(TestNGListenerType v : values())
		{
			if (v.testLevel == level)
			{
				return v;
			}
		}

		LOG.warn("Received unknown value '{}' of TestNGTestLevel - fallback to the default listener '{}'", level, TestNGDefaultListener);
		return TestNGDefaultListener;
	}
	
	public static String toListenerClassName(TestNGTestLevel level, boolean testNgShadeForPowermock)
	{
		// For example, level testClass without shading gives
		// io/velradex/onpremise/agents/testng/listeners/TestNGTestClassListener.
		return String.format(getTestNgListenerClassNameFmt(testNgShadeForPowermock), getValue(level));
	}
	
	public static String toListenerDescriptor(TestNGTestLevel level, boolean testNgShadeForPowermock)
	{
		return String.format(getTestNgTestListenerDescriptorFmt(testNgShadeForPowermock), getValue(level));
	}
	
	public static String getTestNgListenerClassNameFmt(boolean testNgShadeForPowermock)
	{
		if (testNgShadeForPowermock)
		{
			return SHADED_TESTNG_LISTENER_CLASS_NAME_FMT;
		}
		return DEFAULT_TESTNG_LISTENER_CLASS_NAME_FMT;
	}
	
	public static String getTestNgTestListenerDescriptorFmt(boolean testNgShadeForPowermock) {
		// Wraps the chosen format as an object descriptor; with shading on and level method it
		// yields Lorg/testng/io/velradex/onpremise/agents/testng/listeners/TestNGDefaultListener;
		// once formatted.
		return "L" + getTestNgListenerClassNameFmt(testNgShadeForPowermock) + ";";
	}
}
