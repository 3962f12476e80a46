/*
 * Forwards test start and end events to an OpenTelemetry test handler loaded by reflection, when
 * OpenTelemetry is enabled in the configuration. The handler class is looked up by name in the
 * OpenTelemetry agent's extensions class loader and instantiated into a static field. If loading
 * fails, a warning is logged and events are not forwarded. Each forwarded event carries a map of
 * listener properties: execution id, branch, app, stage, build session and build name. A start
 * event also yields a span id, which is announced to internal listeners as an
 * SlOtelTestSpanStartedEvent.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.opentelemetry.javaagent.bootstrap.AgentInitializer;
import lombok.experimental.UtilityClass;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.SlOtelTestSpanStartedEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.otel.IOtelTestHandler;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.events.TestEndEvent;
import io.velradex.onpremise.agents.testlistener.events.TestStartEvent;

import java.util.HashMap;
import java.util.Map;

@UtilityClass
public class OtelTestHandlerWrapper {

    private final static Logger LOG = LogFactory.getLogger(OtelTestHandlerWrapper.class);

    /**
     * The class is looked up by name through the extensions class loader, so this code needs no
     * compile-time reference to it.
     */
    public final static String OTEL_TEST_HANDLER_CLASS_FQN = "io.velradex.opentelemetry.OtelTestHandler";

    /**
     * Stays null until a load succeeds; after a failed load it is still null, so the load is tried
     * again on the next event.
     */
    private IOtelTestHandler otelTestHandler;

    private void tryInit(TestListenerConfiguration testListenerConfiguration) {

        if (testListenerConfiguration == null) {
            return;
        }

        // All loading work is skipped once a handler exists.
        if (testListenerConfiguration.isOtelEnabled() && otelTestHandler == null) {
            synchronized (OtelTestHandlerWrapper.class) {
                try {
                    // the handler lives in the OpenTelemetry agent's extensions class loader
                    ClassLoader extensionsClassLoader = AgentInitializer.getExtensionsClassLoader();
                    // Passing false loads the class without running its static initializers; they
                    // run when the class is first instantiated below.
                    Class<?> testHandlerClass = Class.forName(OTEL_TEST_HANDLER_CLASS_FQN, false, extensionsClassLoader);
                    // Class.newInstance needs an accessible no-argument constructor. Any failure
                    // here, errors included, is caught as a Throwable.
                    otelTestHandler = (IOtelTestHandler) testHandlerClass.newInstance();
                } catch (Throwable t) {
                    LOG.warn("Issue with initialize OtelTestHandler methods", t);
                }
            }
        }
    }

    public void pushOtelEvent(BaseEvent event, TestListenerConfiguration testListenerConfiguration, AgentInternalEventsNotifier agentInternalEventsNotifier) {
        // Checked before tryInit so that nothing is loaded when OpenTelemetry is disabled.
        if (!testListenerConfiguration.isOtelEnabled()) {
            return;
        }

        tryInit(testListenerConfiguration);

        if (otelTestHandler == null) {
            return;
        }

        // A new map is built for each event from the configuration passed in, so the values follow
        // configuration updates.
        Map<String, Object> map = getMapOfTestListenerProperties(testListenerConfiguration);

        if (event instanceof TestStartEvent) {
            TestStartEvent testStartEvent = (TestStartEvent)event;
            String spanId = pushStartEvent(testStartEvent, map);
            // The span id returned by the handler is passed to internal listeners together with
            // the test name.
            agentInternalEventsNotifier.notifyListeners(new SlOtelTestSpanStartedEvent(spanId, testStartEvent.getTestName()));
        } else if (event instanceof TestEndEvent) {
            // Events of any other type are not forwarded.
            pushEndEvent((TestEndEvent)event, map);
        }
    }

    private String pushStartEvent(TestStartEvent testStartEvent, Map<String, Object> map) {
        return otelTestHandler.pushTestStartEvent(testStartEvent.getExecutionId(), testStartEvent.getTestName(), testStartEvent.getTestFramework().toString(), map);
    }

    private void pushEndEvent(TestEndEvent testEndEvent, Map<String, Object> map) {
        otelTestHandler.pushTestEndEvent(testEndEvent.getExecutionId(), testEndEvent.getTestName(), testEndEvent.getResult(), testEndEvent.getDuration(), map);
    }

    /**
     * Keys use the sl.test. prefix. HashMap accepts null values, so a null returned by any getter
     * is stored as is.
     */
    public Map<String, Object> getMapOfTestListenerProperties(TestListenerConfiguration testListenerConfiguration) {
        Map<String, Object> map = new HashMap<>();

        map.put("sl.test.execution_id", testListenerConfiguration.getTestExecutionId());
        map.put("sl.test.branch_name", testListenerConfiguration.getBranchName());
        map.put("sl.test.app_name", testListenerConfiguration.getAppName());
        map.put("sl.test.stage_name", testListenerConfiguration.getTestStage());
        map.put("sl.test.build_session_id", testListenerConfiguration.getBuildSessionId());
        map.put("sl.test.build_name", testListenerConfiguration.getBuildName());
        return map;
    }
}
