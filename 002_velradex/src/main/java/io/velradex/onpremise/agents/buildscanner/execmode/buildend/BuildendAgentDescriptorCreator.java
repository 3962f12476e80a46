/*
 * Builds the AgentDescriptor for a build-end run, marking it as a BuildScanner agent with the app
 * version, app name and build session id. Either constructor may be used, but only the one given
 * full session data can supply an app name.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.buildend;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.buildscanner.main.App;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

/**
 * Extracts data about execution and creates a build agent descriptor
 */
public class BuildendAgentDescriptorCreator implements AgentDescriptorCreator {
    /**
     * Stays null when the id-only constructor is used, which makes create pass a null app name.
     */
    private BuildSessionData buildSessionData;
    private String buildSessionId;

    public BuildendAgentDescriptorCreator(BuildSessionData buildSessionData){
        this.buildSessionData = buildSessionData;
        this.buildSessionId = buildSessionData.getBuildSessionId();
    }

    public BuildendAgentDescriptorCreator(String buildSessionId){
        this.buildSessionId = buildSessionId;
    }

    @Override
    public AgentDescriptor create() {
        return new AgentDescriptor(
                AgentType.BuildScanner,
                App.getAppVersion(),
                buildSessionData != null ? buildSessionData.getAppName() : null,
                buildSessionId,
                false);
    }
}
