/*
 * Agent-start event carrying an AgentStartInfo payload under the AGENT_STARTED code, stamped with
 * either the current or a given time.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

public class AgentStartedEvent extends AgentDataEvent<AgentStartInfo> {

    /**
     * This no-argument form is the one createByType reaches through newInstance, giving null data
     * and the current time.
     */
    public AgentStartedEvent(){
        this( null );
    }

    public AgentStartedEvent(AgentStartInfo data ){
        super(AgentEventCode.AGENT_STARTED, data);
    }

    public AgentStartedEvent(AgentStartInfo data, long currentTimeMs){
        super(AgentEventCode.AGENT_STARTED, data, currentTimeMs);
    }
}
