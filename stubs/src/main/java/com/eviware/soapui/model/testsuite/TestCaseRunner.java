package com.eviware.soapui.model.testsuite;

/**
 * Stand-in for the SoapUI host's test case runner type (SoapUI is served by no registry). The agent
 * names it only in woven call descriptors and reads it by reflection, so it declares nothing; the real
 * SoapUI provides it at run time.
 */
public interface TestCaseRunner {
}
