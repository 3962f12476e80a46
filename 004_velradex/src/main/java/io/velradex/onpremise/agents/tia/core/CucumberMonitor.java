/*
 * Tracks whether Cucumber is in use by combining a flag set at runtime with the sl.runCucumber
 * system property. The property is read the first time it is needed and then cached.
 * isCucumberRunning reports true when either source says so.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public enum CucumberMonitor {
    
    INSTANCE;

    private static Logger LOG = LogFactory.getLogger(CucumberMonitor.class);

    private AtomicBoolean cucumberRunning = new AtomicBoolean(false);

    private AtomicBoolean cucumberPropertyDefined = null;

    public void setCucumberRunning()
    {
        // compareAndSet lets only the first false-to-true change log the message, so repeated
        // calls stay quiet.
        if (cucumberRunning.compareAndSet(false, true))
        {
            LOG.info("cucumber was detected");
        }
    }

    public boolean isCucumberRunning()
    {
        // Because of the short-circuit, the property is not read while the flag is already true.
        return this.cucumberRunning.get() || isPropertyDefined();
    }

    public void resetStateForTestsOnly()
    {
        this.cucumberRunning.set(false);
        // Setting the cache to null makes the next query read the property again.
        this.cucumberPropertyDefined = null;
    }

    // Reads the sl.runCucumber system property once and caches the result
    private boolean isPropertyDefined()
    {
        if (this.cucumberPropertyDefined == null)
        {
            this.cucumberPropertyDefined = new AtomicBoolean(SystemPropertiesHelper.getBoolProperty("sl.runCucumber"));
        }

        return this.cucumberPropertyDefined.get();
    }
}
