package io.velradex.plugins.engine.lifecycle.events;

import io.velradex.onpremise.agentevents.engine.TestEventServiceHandler;
import io.velradex.onpremise.agentevents.engine.TestEventsDispatcher;
import io.velradex.onpremise.agentevents.engine.TestExecutionInfo;
import io.velradex.onpremise.agentevents.events.testevents.TestEvent;
import io.velradex.plugins.engine.api.PluginExecData;

/**
 * Test events reported by the plugin itself; they are batched per execution and sent with the
 * token and server of the plugin run. Until init (and after stop) events are dropped.
 */
public class TestEventsController {

    /**
     * init replaces this with the value it is given.
     */
    private PluginExecData execData;
    private TestEventsDispatcher testEventsDispatcher;

    public TestEventsController(PluginExecData execData) {
        this.execData = execData;
    }

    public synchronized void init(PluginExecData execData) {
        this.execData = execData;
        // Every init builds a new dispatcher from the token, server and proxy of the given
        // execData.
        this.testEventsDispatcher = new TestEventsDispatcher(
                new TestEventServiceHandler(execData.getToken(), execData.getServer(), execData.getProxyConfig()));
    }

    public synchronized void sendTestEvent(TestEvent testEvent, TestExecutionInfo testExecutionInfo) {
        if (testEventsDispatcher != null) {
            testEventsDispatcher.addTestEvent(testEvent, testExecutionInfo);
        }
    }

    public synchronized void flushTestEvents() {
        if (testEventsDispatcher != null) {
            // Nothing is flushed before init or after stop.
            testEventsDispatcher.sendImmedaitely(true);
        }
    }

    /**
     * Sends what is buffered, then stops.
     */
    public synchronized void stop() {
        if (testEventsDispatcher != null) {
            testEventsDispatcher.stop();
            // Cleared so that later events are dropped and a second stop does nothing, until init
            // runs again.
            testEventsDispatcher = null;
        }
    }
}
