package com.eviware.soapui.model.testsuite;

/**
 * Stand-in for the SoapUI host's test case run (SoapUI is served by no registry): the integration names it in
 * woven call descriptors and reads its status and time taken by reflection (in SoapUI they come from its
 * TestRunner super type). The real SoapUI provides this type at run time.
 */
public interface TestCaseRunner {

    /**
     * SoapUI's TestRunner.Status also has INITIALIZED, RUNNING and WARNING; only three here.
     */
    enum Status { FINISHED, FAILED, CANCELED }

    Status getStatus();

    long getTimeTaken();
}
