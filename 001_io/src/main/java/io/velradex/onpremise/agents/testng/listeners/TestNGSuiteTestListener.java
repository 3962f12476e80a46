package io.velradex.onpremise.agents.testng.listeners;

/**
 * Suite test level: all test methods of a &lt;test&gt; of a suite are one test, named
 * "suite.test" (the aggregation listener's own id).
 */
public class TestNGSuiteTestListener extends TestNGTestAggregationListener {
}
