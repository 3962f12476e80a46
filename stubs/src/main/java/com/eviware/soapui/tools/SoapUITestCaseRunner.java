package com.eviware.soapui.tools;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;

import java.util.List;

/**
 * Stand-in for SoapUI's command line test runner (SoapUI is served by no registry): runs the enabled test cases
 * one by one through runTestCase, the method the agent weaves (test case in local 1, its finished run in local 2),
 * and prints each result. The real SoapUI provides this type at run time.
 */
public class SoapUITestCaseRunner {

    private int failedCount;

    /**
     * @return whether no test case failed
     */
    public boolean run(List<WsdlTestCase> testCases) {
        // SoapUI reads test cases from a project file; this takes a list.
        for (WsdlTestCase testCase : testCases) {
            if (testCase.isDisabled()) {
                System.out.println("test case '" + testCase.getName() + "' disabled");
            } else {
                runTestCase(testCase);
            }
        }
        return failedCount == 0;
    }

    public void runTestCase(WsdlTestCase testCase) {
        TestCaseRunner runner = testCase.run();
        if (runner.getStatus() == TestCaseRunner.Status.FAILED) {
            failedCount++;
        }
        System.out.println("test case '" + testCase.getName() + "' " + runner.getStatus() + " in " + runner.getTimeTaken() + " ms");
    }
}
