package com.eviware.soapui.config;

/**
 * Stand-in for the SoapUI host's test case configuration (SoapUI is served by no registry): the agent reads and
 * sets its disabled flag, by which SoapUI skips a test case the server excludes. The real SoapUI provides this
 * type at run time.
 */
public class TestCaseConfig {

    /**
     * A plain field here, false until set; in SoapUI this type is an XmlBeans interface over the
     * project XML.
     */
    private boolean disabled;

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
