/*
 * Abstract base for agent events that Jackson reads and writes polymorphically: the event's own
 * "type" field, written as its numeric code, picks the concrete subclass on input. Each event
 * holds that code and an epoch-millisecond timestamp, which the constructors set from the caller
 * or from the system clock. Lombok supplies accessors and equality. Subclasses add detail to the
 * text form by overriding toStringAttrs, which toString wraps in parentheses.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonSubTypes;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonTypeInfo;
import lombok.Data;

/**
 * EXISTING_PROPERTY means Jackson uses the "type" value already in the JSON to choose the subclass
 * and adds no extra property on output. For example, AGENT_STARTED is written as 1001, which
 * matches the name "1001" and gives AgentStartedEvent. Codes with no entry here, such as 3001,
 * have no subclass of their own.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", defaultImpl = AgentEventCode.class)
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = AgentStartedEvent.class, name = "1001"),
        @JsonSubTypes.Type(value = PingDataEvents.AgentShutdownEvent.class, name = "1002"),
        @JsonSubTypes.Type(value = PingDataEvents.PingDataEvent.class, name = "1003"),
        @JsonSubTypes.Type(value = ConfigChangedEvent.class, name = "1004"),
        @JsonSubTypes.Type(value = SimpleEvents.FirstCoveragePerformedEvent.class, name = "1005"),
        @JsonSubTypes.Type(value = AnonymousExecutionEvents.AnonymousExecutionFoundEvent.class, name = "1006"),
        @JsonSubTypes.Type(value = AnonymousExecutionEvents.AnonymousExecutionNotFoundEvent.class, name = "1007"),
        @JsonSubTypes.Type(value = SimpleEvents.AgentMutedEvent.class, name = "1008"),
        @JsonSubTypes.Type(value = SimpleEvents.AgentUnmutedEvent.class, name = "1009"),
        @JsonSubTypes.Type(value = SimpleEvents.FirstFootprintsAddedToBufferEvent.class, name = "1010"),
        @JsonSubTypes.Type(value = ExecutionIdEvents.ExecutionIdCreatedEvent.class, name = "1012"),
        @JsonSubTypes.Type(value = ExecutionIdEvents.ExecutionIdDeletedEvent.class, name = "1013"),
        @JsonSubTypes.Type(value = ContextPropagationTelemetryEvent.class, name = "1019"),
        @JsonSubTypes.Type(value = StringDataEvents.GenericMessageEvent.class, name = "2000"),
        @JsonSubTypes.Type(value = StringDataEvents.GenericMessageSuperUserEvent.class, name = "2999"),
        @JsonSubTypes.Type(value = StringDataEvents.GenericWarningEvent.class, name = "3000"),
        @JsonSubTypes.Type(value = FootprintsQueueOverflowEvent.class, name = "3004"),
        @JsonSubTypes.Type(value = StringCollectionDataEvent.SomeExecutionsNotResolvedBeforeShutdownWarningEvent.class, name = "3008"),
        @JsonSubTypes.Type(value = StringDataEvents.PerThreadCoverageDisabledWarning.class, name = "3010"),
        @JsonSubTypes.Type(value = StringDataEvents.GenericWarningSuperUserEvent.class, name = "3999"),
        @JsonSubTypes.Type(value = StringDataEvents.GenericErrorEvent.class, name = "4000"),
        @JsonSubTypes.Type(value = StringDataEvents.GenericErrorSuperUserEvent.class, name = "4999"),
        @JsonSubTypes.Type(value = StringDataEvents.BuildMapSubmitErrorEvent.class, name = "4005"),
        @JsonSubTypes.Type(value = StringDataEvents.FootprintsSubmitErrorEvent.class, name = "4006"),
        @JsonSubTypes.Type(value = StringDataEvents.TestEventsSubmitErrorEvent.class, name = "4007"),
        @JsonSubTypes.Type(value = StringDataEvents.ExternalDataSubmitErrorEvent.class, name = "4008"),
        @JsonSubTypes.Type(value = StringDataEvents.FailedToCreateExecutionError.class, name = "4016"),
        @JsonSubTypes.Type(value = StringCollectionDataEvent.InvalidConfigurationAgentDisabledErrorEvent.class, name = "4020"),
        @JsonSubTypes.Type(value = GitEvents.GitInfoEvent.class, name = "2500"),
        @JsonSubTypes.Type(value = GitEvents.GitVersionEvent.class, name = "2501"),
        @JsonSubTypes.Type(value = GitEvents.GitConfigurationEvent.class, name = "2502"),
        @JsonSubTypes.Type(value = GitEvents.GitDebugEvent.class, name = "5500"),
        @JsonSubTypes.Type(value = GitEvents.GitWarningEvent.class, name = "3500"),
        @JsonSubTypes.Type(value = GitEvents.GitErrorEvent.class, name = "4500")
})

@Data
public abstract class AgentEvent {

    // The public constructors leave this null, while subclasses pass their own code through the
    // protected constructors.
    private AgentEventCode type;
    // Milliseconds since the Unix epoch, which are the same in every time zone, hence the UTC
    // name.
    private long utcTimestamp_ms;

    // Takes the time of construction as the event time.
    public AgentEvent() {
        this(null, System.currentTimeMillis());
    }

    // Lets the caller fix the timestamp, for example to give several events one shared time.
    public AgentEvent(long currentTimeMs) {
        this(null, currentTimeMs);
    }

    protected AgentEvent(AgentEventCode type) {
        this.type = type;
        this.utcTimestamp_ms = System.currentTimeMillis();
    }

    protected AgentEvent(AgentEventCode type, long currentTimeMs) {
        this.type = type;
        this.utcTimestamp_ms = currentTimeMs;
    }

    // Yields text such as "(event type=AGENT_STARTED(1001), utcTimestamp_ms=...)" and includes any
    // fields a subclass appends in toStringAttrs.
    public String toString() {
        return String.format("(%s)", this.toStringAttrs());
    }

    protected String toStringAttrs() {
        return String.format("event type=%s, utcTimestamp_ms=%s", this.type, this.utcTimestamp_ms);
    }

    // Changes the given event in place rather than copying it, and returns that same instance so
    // the call can be chained.
    public static AgentEvent modifyTimeStamp(AgentEvent event, long currentTimeMs) {
        event.setUtcTimestamp_ms(currentTimeMs);
        return event;
    }
}
