package com.eviware.soapui.impl.wsdl;

/**
 * Stand-in for the SoapUI host's test suite (SoapUI is served by no registry): the agent reads only its name,
 * the first part of a test case's id. The real SoapUI provides this type at run time.
 */
public class WsdlTestSuite {

    private final String name;

    /**
     * SoapUI builds a suite from its project and config, not from a bare name.
     */
    public WsdlTestSuite(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
