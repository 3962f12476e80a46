/*
 * Wires an agent connector into each newly built TestNG listener by reflection. The woven listener
 * constructor calls modifyTestNgListenerCtor. That method writes the shared instance's connector
 * into the listener's 'agentConnector' field and then calls the listener's
 * initAgentConnectorCalls. The singleton starts with the runtime connector; once Cucumber is seen
 * running, it switches to the dummy connector, so the listener reports nothing.
 */
package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;

public class TestNGWeavingHelper extends EventsDispatcherWrapper {

    private static Logger LOG = LogFactory.getLogger(TestNGWeavingHelper.class);

    private static final TestNGWeavingHelper INSTANCE = new TestNGWeavingHelper();

    /**
     * Typed as the marker interface so that either connector can be injected; it starts as the
     * runtime connector.
     */
    private TestNGAgentConnector agentConnector;

    private TestNGWeavingHelper() {
        this.agentConnector = new TestNGAgentRuntimeConnector();
    }

    public static TestNGWeavingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The purpose of the weaving change is to set the SL agent connector as an inner field in the provided TestNgInstance object.
     * This way, the weaved instance has a reference to SL agent connector and can call the dispatcher.
     *
     * @param testNgListenerObject - the object that was created in the TestNg listener class.
     */
    public static void modifyTestNgListenerCtor(Object testNgListenerObject) {

        // Replaces the connector on the shared instance, so this listener and every later one get
        // the dummy connector; nothing here switches it back.
        if (alreadyInstrumentedForCucumber()) {
            INSTANCE.agentConnector = new TestNGDummyAgentRuntimeConnector();
        }
        try {
            LOG.debug("Invoked 'modifyTestNgListenerCtor' with argument {}", testNgListenerObject.getClass().getName());
            new TestNgListenerWrapper(testNgListenerObject).setAgentConnector(INSTANCE.agentConnector);
            AgentLifeCycle.notifyInfoMsg(String.format("A value of agentConnector was injected into instance of '%s'", testNgListenerObject.getClass().getName()));
        } catch (Throwable e) {
            reportException(TestNGWeavingHelper.class,
                    "Unexpected error in 'modifyTestNgListenerCtor', failed to add agent connector to testng-listener", e);
        }
    }


    private static boolean alreadyInstrumentedForCucumber() {
        return CucumberMonitor.INSTANCE.isCucumberRunning();
    }


    static class TestNgListenerWrapper extends AbstractObjectWrapper {

        private static final String AGENT_CONNECTOR = "agentConnector";

        private static final String INIT_AGENT_CONNECTOR_CALLS = "initAgentConnectorCalls";

        public TestNgListenerWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public void setAgentConnector(Object agentConnector) {
            ReflectionUtils.setFieldSafe(wrappedObject, AGENT_CONNECTOR, agentConnector, true, false);
            invokeObjectMethod(INIT_AGENT_CONNECTOR_CALLS,
                    "failed to init agentConnectorCalls at instance of " + wrappedObject.getClass().getName());
        }

    }

}
