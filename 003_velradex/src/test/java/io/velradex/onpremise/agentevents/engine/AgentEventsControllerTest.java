/*
 * Drives AgentEventsController against a StubServer. setUp builds a controller for a BuildScanner
 * agent whose configuration carries a token that StubToken makes for the stub's base URL and the
 * customer "customer". The test sends a start event and then a build end, and reads back what the
 * stub stored under "agent-events" and "build-ends". The start event is awaited by polling. The
 * build end is read right after sendBuildEndEvent returns true. tearDown stops the controller,
 * then the server.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.stubs.StubServer;
import io.velradex.stubs.StubToken;

import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Drives the controller through an agent start and a build end against the stub backend and checks
 * what the backend received.
 */
public class AgentEventsControllerTest {

    private static final String BUILD_SESSION_ID = "bs-events-1";
    /**
     * Sent as the value of the sl.token property in the start event; the test then checks that
     * this string appears nowhere in the stored request body.
     */
    private static final String SECRET = "secret-value-that-must-not-be-sent";

    private StubServer server;
    private AgentEventsController controller;

    @BeforeMethod
    public void setUp() throws Exception {
        // Port 0 leaves the port choice to the stub; the base URL read back from it feeds both the
        // token and the configuration.
        server = StubServer.start(0);
        String token = StubToken.token(server.getBaseUrl(), "customer");
        controller = new AgentEventsController(
                new AgentDescriptor(AgentType.BuildScanner, "1.2.3", "app", BUILD_SESSION_ID, false),
                new StubConfiguration(token, server.getBaseUrl()));
    }

    @AfterMethod
    public void tearDown() {
        controller.stop();
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startAndBuildEndReachTheBackend() throws Exception {
        controller.sendStartEvent(Collections.singletonMap("sl.token", SECRET), null);

        Map<String, Object> body = waitForFirst("agent-events");
        Assert.assertEquals(body.get("agentId"), controller.getAgentId());
        Assert.assertEquals(body.get("buildSessionId"), BUILD_SESSION_ID);
        Map<String, Object> event = ((List<Map<String, Object>>) body.get("events")).get(0);
        Assert.assertEquals(event.get("type"), 1001);
        Map<String, Object> agentInfo = (Map<String, Object>) ((Map<String, Object>) event.get("data")).get("agentInfo");
        Assert.assertEquals(agentInfo.get("agentType"), "BuildScanner");
        Assert.assertEquals(agentInfo.get("appName"), "app");
        // The whole stored body is searched as a string, so the secret must be absent from every
        // field, not only from agentInfo.
        Assert.assertFalse(body.toString().contains(SECRET), "the token value must be truncated");

        boolean sent = controller.sendBuildEndEvent(new EndBuildEventRequest("customer", "app", "build-7", "main",
                new EndBuildEventRequest.EventStatus(true, 0, null)));

        Assert.assertTrue(sent);
        // No polling here: the stored build end is read as soon as the call has returned true.
        Map<String, Object> buildEnd = (Map<String, Object>) server.stored("build-ends").get(0).get("body");
        Assert.assertEquals(buildEnd.get("build"), "build-7");
        Assert.assertEquals(((Map<String, Object>) buildEnd.get("status")).get("success"), true);
    }

    /**
     * The start event is sent on the dispatcher's thread, so it arrives shortly after the call.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> waitForFirst(String collection) throws InterruptedException {
        // Polls at most 100 times with 100 ms sleeps, about ten seconds in all, and stops as soon
        // as the collection holds anything.
        for (int i = 0; i < 100 && server.stored(collection).isEmpty(); i++) {
            Thread.sleep(100);
        }
        Assert.assertFalse(server.stored(collection).isEmpty(), "nothing arrived in " + collection);
        return (Map<String, Object>) server.stored(collection).get(0).get("body");
    }

    /**
     * A configuration with fixed values: the stub's token and URL, this test's build session id
     * and no proxy, with an empty PropConvertList of converters.
     */
    private static class StubConfiguration extends SLAgentConfiguration {
        private final String token;
        private final String server;

        StubConfiguration(String token, String server) {
            this.token = token;
            this.server = server;
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public String getBuildSessionId() {
            return BUILD_SESSION_ID;
        }

        @Override
        public String getServer() {
            return server;
        }

        @Override
        public String getProxy() {
            return null;
        }

        @Override
        public PropConvertList createPropConverters() {
            return new PropConvertList();
        }
    }
}
