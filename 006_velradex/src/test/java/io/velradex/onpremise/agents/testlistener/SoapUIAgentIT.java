/*
 * Compiles a small main class that builds one suite of two test cases and hands them to
 * SoapUITestCaseRunner, then runs that class in a child JVM with the listener agent attached.
 * Compile and run share one class path: the classes directory plus the location WsdlTestCase was
 * loaded from. The assertions check the console output and the exact order of the reported events.
 */
package io.velradex.onpremise.agents.testlistener;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import org.junit.Test;

import java.io.File;
import java.util.List;

import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.exec;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs two SoapUI test cases (one fails) through SoapUI's command line runner, here its stand-in in stubs/, with
 * the test listener agent: each test case's start, end and result reach the replacement backend as SoapUI.
 */
public class SoapUIAgentIT extends AgentSampleRun {

    @Test
    public void reportsEachTestCaseAndItsResult() throws Exception {
        // classes is a relative path that resolves in the run directory, where the child JVM is
        // started; the second entry is found from WsdlTestCase's code source, so it is wherever
        // this build loaded that class from.
        String cp = "classes" + File.pathSeparator + new File(WsdlTestCase.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Create Order only prints, so it passes, while Cancel Order throws an AssertionError from
        // its body; that error is the failure the runner reports.
        compile(cp, "OrdersTests.java", "package com.acme.soap; import com.eviware.soapui.impl.wsdl.WsdlTestSuite;"
                + " import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase; public class OrdersTests {"
                + " public static void main(String[] a) { WsdlTestSuite suite = new WsdlTestSuite(\"Orders Suite\");"
                + " new com.eviware.soapui.tools.SoapUITestCaseRunner().run(java.util.List.of("
                + " new WsdlTestCase(suite, \"Create Order\", () -> System.out.println(\"ran Create Order\")),"
                + " new WsdlTestCase(suite, \"Cancel Order\", () -> { throw new AssertionError(\"expected 200 but was 500\"); }))); } }");

        String out = exec(new ProcessBuilder(java(), "-javaagent:" + listenerJar() + "=" + settings(), "-cp", cp, "com.acme.soap.OrdersTests")
                .directory(dir.toFile()), dir.resolve("out.txt"));
        assertTrue(out, out.contains("Test Listener is running") && out.contains("ran Create Order") && out.contains("'Cancel Order' FAILED"));
        // Spaces in the suite and case names become underscores: Orders Suite and Cancel Order
        // give Orders_Suite.Cancel_Order.
        assertEquals(List.of("testStart Orders_Suite.Create_Order SoapUI", "testEnd Orders_Suite.Create_Order PASSED",
                "testStart Orders_Suite.Cancel_Order SoapUI", "testEnd Orders_Suite.Cancel_Order FAILED"), events());
    }
}
