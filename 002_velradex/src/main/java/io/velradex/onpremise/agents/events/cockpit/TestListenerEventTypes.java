/*
 * Each constant pairs a numeric code with the AgentEvent subclass for that code; Jackson writes a
 * constant as its code, and registration with AgentEventTypeRegistry happens only once this enum
 * class is initialized, for example by the first use of a constant.
 */
package io.velradex.onpremise.agents.events.cockpit;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventTypeRegistry;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.IAgentEventType;

/**
 * Agent event types only the test listener reports. Codes must not clash with AgentEventCode's,
 * since both register in the AgentEventTypeRegistry.
 */
public enum TestListenerEventTypes implements IAgentEventType {
    /**
     * These codes are the JSON values written for the types, so changing one changes what is
     * serialized for that event type.
     */
    TESTS_IGNORED_BY_CUSTOMER(2010, TestsIgnoredByCustomerEvent.class),
    JUNIT4_RUNNER_DETECTED(2011, Junit4RunnerDetectedEvent.class);

    private final int code;
    private final Class<? extends AgentEvent> eventClass;

    static {
        // Enum constants are created before this static block runs, so the registry can already
        // see both constants and their codes.
        AgentEventTypeRegistry.registerAgentEventTypeClass(TestListenerEventTypes.class);
    }

    TestListenerEventTypes(int code, Class<? extends AgentEvent> eventClass) {
        this.code = code;
        this.eventClass = eventClass;
    }

    @Override
    @JsonValue
    public int getCode() {
        // A constant serializes as a bare number, e.g. JUNIT4_RUNNER_DETECTED as 2011.
        return code;
    }

    @Override
    @JsonIgnore
    public Class<? extends AgentEvent> getEventClass() {
        return eventClass;
    }

    @Override
    public String toString() {
        // e.g. "TESTS_IGNORED_BY_CUSTOMER(2010)".
        return String.format("%s(%d)", name(), code);
    }
}
