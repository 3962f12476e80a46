package io.velradex.onpremise.agents.commons.configuration;

/**
 * A configuration that can be changed remotely: it tells which agent's configuration the backend
 * should return, and can be cloned so listeners get their own copy.
 */
public interface SLRemoteConfiguration {
    /**
     * These values become the query parameters of the configuration request.
     */
    String getAgentType();

    String getAppName();

    String getBranchName();

    String getBuildName();

    String getTestStage();

    String getLabId();

    /**
     * Returns Object, so callers must cast the copy to their own type.
     */
    Object cloneIt();
}
