package io.velradex.onpremise.agents.testevents;

/**
 * Possible values for test frameworks
 *
 */
public enum TestFramework {
	/**
	 * Constant names are used as they stand; renaming one changes its name() value.
	 */
	Junit3,
	JUnit4,
	JUnit4WithJunit3Style,
	JUnit5,
	TestNG,
	JMeter,
	SoapUI,
	Cucumber,
	Karate,
	Spock,
	ScalaTest,
	Undefined
}
