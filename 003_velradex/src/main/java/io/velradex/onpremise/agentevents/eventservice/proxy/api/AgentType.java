package io.velradex.onpremise.agentevents.eventservice.proxy.api;

/**
 * Kind of agent that reports events; name() is also the x-sl-agentType header value.
 */
public enum AgentType {
    /**
     * Renaming a constant changes the header value sent.
     */
    BuildScanner,
    TestListener,
    Ftv
}
