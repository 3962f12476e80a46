package io.velradex.onpremise.agents.testng.listeners;

import java.util.ArrayList;
import java.util.Arrays;

import org.testng.ITestClass;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;

/**
 * Method level: each test method is a test ("class.method"; the runs of a data-driven method are
 * one test). TIA decides per method, keeping a method that non-excluded tests depend on, and each
 * test's end names the tests that depend on it.
 */
public class TestNGDefaultListener extends TestNGTestAggregationListener {

    @Override
    protected String buildTestId(ITestResult testResult) {
        return TestNGMethodNameUtils.buildTestId(testResult.getMethod());
    }

    @Override
    protected boolean isExcluded(ITestResult testResult) {
        return getAgentConnectorCalls().shouldExcludeTest(testResult.getMethod(), getDependentTests(testResult));
    }

    /**
     * Qualified names of the test methods of the same &lt;test&gt; that depend on this one.
     */
    @Override
    protected ArrayList<String> getDependentTests(ITestResult testResult) {
        String qualifiedName = testResult.getMethod().getQualifiedName();
        ArrayList<String> dependentTests = new ArrayList<>();
        for (ITestNGMethod method : testResult.getTestContext().getAllTestMethods()) {
            if (Arrays.asList(method.getMethodsDependedUpon()).contains(qualifiedName)) {
                dependentTests.add(method.getQualifiedName());
            }
        }
        return dependentTests;
    }

    /**
     * Disabled test methods are reported as skipped.
     */
    @Override
    protected void detectMethodsSkippedByAnnotation(ITestClass testClass) {
        for (ITestNGMethod method : testClass.getTestMethods()) {
            if (!method.getEnabled()) {
                getAgentConnectorCalls().reportSkippedTest(TestNGMethodNameUtils.buildTestId(method));
            }
        }
    }
}
