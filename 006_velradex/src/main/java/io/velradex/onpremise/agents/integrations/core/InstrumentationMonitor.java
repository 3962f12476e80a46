package io.velradex.onpremise.agents.integrations.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records which test framework methods were woven and which methods were added to framework
 * classes, and reports a summary of both when the agent shuts down.
 */
public enum InstrumentationMonitor {
    /**
     * The enum constant is the one shared monitor; classes reach it through INSTANCE.
     */
    INSTANCE;

    private static final Logger LOG = LogFactory.getLogger(InstrumentationMonitor.class);

    /**
     * Class name to the names of its methods; sets are concurrent since classes load on any thread.
     */
    private final Map<String, Set<String>> instrumentedMethods = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> addedMethods = new ConcurrentHashMap<>();

    public void addMethod(String className, String methodName) {
        add(instrumentedMethods, className, methodName);
    }

    public void addMethodAdded(String className, String methodName) {
        add(addedMethods, className, methodName);
    }

    /**
     * Logs the summary and sends it as an info message; nothing is sent when nothing was woven.
     */
    public void notifySummary() {
        if (instrumentedMethods.isEmpty() && addedMethods.isEmpty()) {
            LOG.info("No test framework method was instrumented");
            return;
        }
        // TreeMap copies order the summary by class name; method names keep their set's order.
        String summary = "Test framework instrumentation summary: instrumented methods " + new TreeMap<>(instrumentedMethods)
                + ", added methods " + new TreeMap<>(addedMethods);
        LOG.info(summary);
        AgentLifeCycle.notifyInfoMsg(summary);
    }

    private static void add(Map<String, Set<String>> map, String className, String methodName) {
        // String.valueOf stores a null class name under 'null', since ConcurrentHashMap rejects
        // null keys; a null method name throws NullPointerException. Duplicates are kept once.
        map.computeIfAbsent(String.valueOf(className), key -> ConcurrentHashMap.newKeySet()).add(methodName);
    }
}
