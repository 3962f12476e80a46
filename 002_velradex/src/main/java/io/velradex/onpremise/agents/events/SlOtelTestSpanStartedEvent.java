package io.velradex.onpremise.agents.events;

import lombok.Value;

/**
 * An OpenTelemetry span was started for the named test.
 */
@Value
public class SlOtelTestSpanStartedEvent implements AgentInternalEvent {
    /**
     * Both fields are final and set only through the generated constructor.
     */
    String spanId;
    String testName;
}
