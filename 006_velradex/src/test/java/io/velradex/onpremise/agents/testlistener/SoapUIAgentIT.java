package io.velradex.onpremise.agents.testlistener;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import io.velradex.stubs.StubServer;
import io.velradex.stubs.StubToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.tools.ToolProvider;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import static io.velradex.onpremise.agents.testlistener.SpockAgentIT.java;
import static io.velradex.onpremise.agents.testlistener.SpockAgentIT.testEvents;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.createBuildSession;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.exec;
import static io.velradex.onpremise.agents.testlistener.TestListenerCliIT.listenerJar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs two SoapUI test cases (one fails) through SoapUI's command line runner, here its stand-in in stubs/, with
 * the test listener agent: each test case's start, end and result reach the replacement backend as SoapUI.
 */
public class SoapUIAgentIT {

    private StubServer server;
    private Path dir;
    private String settings;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        dir = Files.createTempDirectory("soapui-agent-it");
        String token = StubToken.token(server.getBaseUrl(), "customer");
        settings = "sl.token=" + token + ",sl.buildSessionId=" + createBuildSession(server, token)
                + ",sl.appName=sample,sl.includes=com.acme.*,sl.testStage=Unit,sl.anonymousExecution=false";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void reportsEachTestCaseAndItsResult() throws Exception {
        Path source = dir.resolve("OrdersTests.java");
        Files.writeString(source, "package com.acme.soap; import com.eviware.soapui.impl.wsdl.WsdlTestSuite;"
                + " import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase; public class OrdersTests {"
                + " public static void main(String[] a) { WsdlTestSuite suite = new WsdlTestSuite(\"Orders Suite\");"
                + " new com.eviware.soapui.tools.SoapUITestCaseRunner().run(java.util.List.of("
                + " new WsdlTestCase(suite, \"Create Order\", () -> System.out.println(\"ran Create Order\")),"
                + " new WsdlTestCase(suite, \"Cancel Order\", () -> { throw new AssertionError(\"expected 200 but was 500\"); }))); } }");
        String cp = "classes" + File.pathSeparator + new File(WsdlTestCase.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", dir.resolve("classes").toString(), source.toString()));

        String out = exec(new ProcessBuilder(java(), "-javaagent:" + listenerJar() + "=" + settings, "-cp", cp, "com.acme.soap.OrdersTests")
                .directory(dir.toFile()), dir.resolve("out.txt"));
        assertTrue(out, out.contains("Test Listener is running") && out.contains("ran Create Order") && out.contains("'Cancel Order' FAILED"));
        assertEquals(List.of("testStart Orders_Suite.Create_Order SoapUI", "testEnd Orders_Suite.Create_Order PASSED",
                "testStart Orders_Suite.Cancel_Order SoapUI", "testEnd Orders_Suite.Cancel_Order FAILED"), testEvents(server));
    }
}
