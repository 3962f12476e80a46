/*
 * Tracks whether Spock tests are running. The flag is set once through setSpockRunning, or the
 * sl.runSpock system property counts as a standing yes; that property is read on the first query
 * and then cached.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public enum SpockMonitor {
    INSTANCE;

    private static final Logger LOG = LogFactory.getLogger(SpockMonitor.class);

    private final AtomicBoolean spockRunning = new AtomicBoolean(false);

    private AtomicBoolean spockSystemPropertyDefined = null;

    public void setSpockRunning() {
        // compareAndSet makes the detection log line appear only on the first call.
        if (spockRunning.compareAndSet(false, true)) {
            LOG.info("Spock is detected");
        }
    }

    public boolean isSpockRunning() {
        return spockRunning.get() || isSystemPropertyDefined();
    }

    private boolean isSystemPropertyDefined() {
        if (spockSystemPropertyDefined == null) {
            spockSystemPropertyDefined = new AtomicBoolean(SystemPropertiesHelper.getBoolProperty("sl.runSpock"));
        }
        return spockSystemPropertyDefined.get();
    }
}
