package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.model.testsuite.TestCaseRunner;

/**
 * Stand-in for the SoapUI host's test case type (SoapUI is served by no registry): the integration compiles
 * against it, and the agent's tests run a sample through it. It holds only what the woven code reads (name,
 * suite, config, isDisabled, which the agent weaves) and what the stand-in runner calls (run); its steps are a
 * plain Runnable, failing by throwing. The real SoapUI provides this type at run time.
 */
public class WsdlTestCase {

    private final WsdlTestSuite testSuite;
    private final String name;
    private final Runnable steps;
    private final TestCaseConfig config = new TestCaseConfig();

    public WsdlTestCase(WsdlTestSuite testSuite, String name, Runnable steps) {
        this.testSuite = testSuite;
        this.name = name;
        this.steps = steps;
    }

    public String getName() {
        return name;
    }

    public WsdlTestSuite getTestSuite() {
        return testSuite;
    }

    public TestCaseConfig getConfig() {
        return config;
    }

    public boolean isDisabled() {
        return config.getDisabled();
    }

    /**
     * Runs the steps at once and returns the finished run.
     */
    public TestCaseRunner run() {
        // Runs synchronously with no properties, unlike SoapUI's run(properties, async), which can
        // return a runner still in progress.
        long start = System.currentTimeMillis();
        TestCaseRunner.Status status;
        try {
            steps.run();
            status = TestCaseRunner.Status.FINISHED;
        } catch (RuntimeException | AssertionError e) {
            System.out.println("test case '" + name + "' failed: " + e.getMessage());
            status = TestCaseRunner.Status.FAILED;
        }
        long timeTaken = System.currentTimeMillis() - start;
        TestCaseRunner.Status result = status;
        return new TestCaseRunner() {
            @Override
            public Status getStatus() {
                return result;
            }

            @Override
            public long getTimeTaken() {
                return timeTaken;
            }
        };
    }
}
