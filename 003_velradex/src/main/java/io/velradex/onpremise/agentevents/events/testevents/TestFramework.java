package io.velradex.onpremise.agentevents.events.testevents;

/**
 * Framework the test ran under. Undefined is the fallback when nothing identifies the framework.
 */
public enum TestFramework {
  Junit3,             // specific API
  JUnit4,             // specific API
  JUnit4WithJunit3Style, // Supporting JUnit4 runner but using junit3 API
  JUnit5,              // specific API
  TestNG,
  JMeter,
  SoapUI,
  Cucumber,
  Karate,
  Spock,
  ScalaTest,

  Undefined;          // will be used in cases where we had no relevant info
}
