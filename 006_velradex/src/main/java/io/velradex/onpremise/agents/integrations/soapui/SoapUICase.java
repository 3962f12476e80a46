package io.velradex.onpremise.agents.integrations.soapui;

/**
 * SoapUI instrumentation points; the method visitor picks the bytecode to inject by these.
 */
public enum SoapUICase {
    /**
     * Entry of a test case run: the test case (local 1) is reported as started.
     */
    TEST_CASE_START,
    /**
     * Exit of WsdlTestSuiteRunner.runTestCase: the test case and its runner are reported as ended.
     */
    TEST_CASE_END,
    /**
     * Entry of WsdlTestCase.isDisabled: TIA may disable the test case before SoapUI reads the flag.
     */
    TEST_CASE_SKIP,
    /**
     * Exit of SoapUITestCaseRunner.runTestCase (command line runner): as TEST_CASE_END.
     */
    SOAP_UI_RUNNER_TEST_CASE_END
}
