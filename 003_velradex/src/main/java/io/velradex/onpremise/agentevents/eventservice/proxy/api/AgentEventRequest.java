/*
 * Carries a batch of agent events tagged with an agent id and a build session id. The ids are set
 * directly or copied from an AgentIdRequest by the protected constructor. Lombok adds accessors
 * and equality, toString prints all three fields, and toStringEventsCompact joins only the event
 * types.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/*
 * Data object holding the agent events sent for an agent and build session.
 */
@EqualsAndHashCode
@Getter
@Setter
public class AgentEventRequest {

  private String agentId;
  private String buildSessionId;
  private List<AgentEvent> events = new ArrayList<>();

  public AgentEventRequest() {

  }

  public AgentEventRequest(AgentInputRequests.AgentIdRequest idRequest, List<AgentEvent> events) {
    this(idRequest);
    // The caller's list is kept rather than copied, so later changes to it show in this request.
    this.events = events;
  }

  public AgentEventRequest(AgentInputRequests.AgentIdRequest idRequest, AgentEvent event) {
    this(idRequest);
    this.events.add(event);
  }

  public AgentEventRequest(String agentId, String buildSessionId, AgentEvent... agentEvents) {
    this.agentId = agentId;
    this.buildSessionId = buildSessionId;
    // Arrays.asList returns a fixed-size list backed by the array, so adding to events afterwards
    // throws UnsupportedOperationException.
    this.events = Arrays.asList(agentEvents);
  }

  protected AgentEventRequest(AgentInputRequests.AgentIdRequest idRequest) {
    this.agentId = idRequest.getAgentId();
    this.buildSessionId = idRequest.getBuildSessionId();
  }

  @Override
  public String toString() {
    return String.format("[agentId=%s, buildSessionId=%s, events=%s]", agentId, buildSessionId, events);
  }

  public String toStringEventsCompact() {
    StringBuilder builder = new StringBuilder();

    int i = 0, last = events.size() - 1;
    for (AgentEvent ev : events) {
      builder.append(ev.getType());
      // The counter advances only when a separator is written, so types A, B, C give "A, B, C"
      // with no trailing comma, and an empty list gives "".
      if (i < last) {
        builder.append(", ");
        i++;
      }
    }
    return builder.toString();
  }

}
