/*
 * Root of all agent events, holding an event type and a UTC millisecond timestamp that both stay
 * settable after construction. Constructors without a time use the current clock. createByType
 * serves as the Jackson factory: it reads the "type" property and instantiates the event class
 * registered for that type, so every such class needs a usable no-argument constructor.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonCreator;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Lombok equality covers type and timestamp, so two events of one type stamped in the same
 * millisecond compare equal.
 */
@EqualsAndHashCode
public abstract class AgentEvent {

    @Getter
    @Setter
    private IAgentEventType type;
    @Getter
    @Setter
    private long utcTimestamp_ms;

    public AgentEvent() {
        this( null, System.currentTimeMillis() );
    }

    public AgentEvent(long currentTimeMs){
        this( null, currentTimeMs );
    }

    protected AgentEvent( IAgentEventType type ) {
        this.type = type;
        this.utcTimestamp_ms = System.currentTimeMillis();
    }

    protected AgentEvent( IAgentEventType type, long currentTimeMs ) {
        this.type = type;
        this.utcTimestamp_ms = currentTimeMs;

    }

    @Override
    public String toString() {
        return String.format("(%s)", toStringAttrs());
    }

    protected String toStringAttrs() {
        return String.format("event type=%s, utcTimestamp_ms=%s", type, utcTimestamp_ms);
    }

    /**
     * Mutates the given event in place and returns the same instance, not a copy.
     */
    public static AgentEvent modifyTimeStamp(AgentEvent event, long currentTimeMs){
        event.setUtcTimestamp_ms(currentTimeMs);
        return event;
    }

    @JsonCreator
    public static AgentEvent createByType( @JsonProperty("type") IAgentEventType agentEventType ){
        try {
            // newInstance calls the event class's no-argument constructor, which may itself set a
            // type; setType then overwrites it with the resolved one.
            AgentEvent event = agentEventType.getEventClass().newInstance();
            event.setType(agentEventType);
            return event;
        } catch (Exception e) {
            // Any failure, such as a null type or a class without an accessible no-argument
            // constructor, yields an anonymous event with no type and the current time.
            return new AgentEvent(){};
        }
    }
}
