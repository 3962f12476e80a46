package com.eviware.soapui.impl.wsdl.testcase;

/**
 * Stand-in for the SoapUI host's test case type (SoapUI is served by no registry). The agent names it
 * only in woven call descriptors and reads it by reflection, so it declares nothing; the real SoapUI
 * provides it at run time.
 */
public class WsdlTestCase {
}
