package io.velradex.onpremise.agents.testng.listeners;

import org.testng.ITestResult;

/**
 * Class level: all test methods of a test class are one test, named after the class.
 */
public class TestNGTestClassListener extends TestNGTestAggregationListener {

    @Override
    protected String buildTestId(ITestResult testResult) {
        return TestNGMethodNameUtils.getInstanceClassName(testResult.getMethod());
    }
}
