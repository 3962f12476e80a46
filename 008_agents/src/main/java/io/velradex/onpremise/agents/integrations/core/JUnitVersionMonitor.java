package io.velradex.onpremise.agents.integrations.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.Getter;

/**
 * Monitors against which JUnit version the tests are running.
 * The first version that is set is kept; later versions are only compared against it.
 */
public enum JUnitVersionMonitor {
    /**
     * Single shared instance, so every integration sees the same recorded JUnit version.
     */
    INSTANCE;

    private static Logger LOG = LogFactory.getLogger(JUnitVersionMonitor.class);
    @Getter
    private volatile JUnitVersion currentVersion = null;
    
    /**
     * Only the first non-null version is stored; once set, later calls leave it unchanged.
     */
    public void setCurrentVersion(JUnitVersion version)	{
    	if(currentVersion == null) {
    		currentVersion = version;
            LOG.info("Replace current JUnit version '{}' with new '{}'", currentVersion, version);
    	}
    }
    
    synchronized private void resetVersionDueToCucumberRunning() {
        // currentVersion set to null, because if Junit is running by cucumber this monitor class should not be used
        LOG.debug("Ignoring JUnit instrumentation,  cucumber will do the work instead");
        LOG.info("JUnit version was reset due to running cucumber");
        currentVersion = null;
    }
    
    /**
     * The first framework to ask claims the monitor and gets true; after that, only the same
     * version is relevant and any other JUnit version gets false.
     */
    public boolean isRelevantVersion(JUnitVersion version) {
    	setCurrentVersion(version);
    	return currentVersion != null && currentVersion.equals(version);
    }

    /**
     * Clears the recorded version so tests can start from an empty state.
     */
    public void resetStateForTestsOnly()    {
        currentVersion = null;
    }


	public static enum JUnitVersion {
		JUnit3,
		JUnit4,
		JUnit5
	}
}
