/*
 * Mutable settings for context propagation telemetry, defaulting to enabled with a five-minute
 * period. clone gives a shallow copy, which is enough because every field is a primitive or an
 * enum.
 */
package io.velradex.onpremise.agents.java.footprints.telemetry;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.concurrent.TimeUnit;

/**
 * Whether context propagation telemetry is reported, and how often.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ContextPropagationTelemetrySettings implements Cloneable {

    private boolean enabled = true;
    private int interval = 5;
    private TimeUnit timeUnit = TimeUnit.MINUTES;

    @Override
    public ContextPropagationTelemetrySettings clone() throws CloneNotSupportedException {
        return (ContextPropagationTelemetrySettings) super.clone();
    }
}
