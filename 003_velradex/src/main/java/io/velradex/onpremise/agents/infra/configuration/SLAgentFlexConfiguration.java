/*
 * Extends the agent configuration with getters for a token file and a build session id file.
 */
package io.velradex.onpremise.agents.infra.configuration;

public abstract class SLAgentFlexConfiguration extends SLAgentConfiguration{
    public abstract String getTokenFile();
    
    public abstract String getBuildSessionIdFile();
}
