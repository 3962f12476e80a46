/*
 * Declares two send operations, one for agent events of a given agent type and one for build-end
 * events, each returning a boolean.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

public interface AgentEventServiceProxy {

  boolean sendAgentEvents(AgentType agentType, AgentEventRequest request);

  boolean sendBuildEndEvent(EndBuildEventRequest request);

}
