package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

/**
 * Carries the running totals of the context-propagation counters; the no-arg constructor exists
 * for createByType and leaves data null.
 */
public class ContextPropagationTelemetryEvent extends AgentDataEvent<ContextPropagationTelemetryInfo> {

    public ContextPropagationTelemetryEvent() {
        // Stamped with the local wall clock, which can differ from a synced time clock.
        this(null, System.currentTimeMillis());
    }

    public ContextPropagationTelemetryEvent(ContextPropagationTelemetryInfo data, long currentTimeMs) {
        super(AgentEventCode.CONTEXT_PROPAGATION_TELEMETRY, data, currentTimeMs);
    }
}
