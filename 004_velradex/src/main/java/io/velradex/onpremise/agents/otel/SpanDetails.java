package io.velradex.onpremise.agents.otel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The span a coverage thread context is opened or closed for, and the OpenTelemetry
 * instrumentation that created it (its name may be unknown).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SpanDetails {

    private String spanId;
    /**
     * The no-args and spanId constructors leave this as an empty InstrumentationInfo; the all-args
     * constructor takes whatever is passed, null included.
     */
    private InstrumentationInfo instrumentationInfo = new InstrumentationInfo();

    public SpanDetails(String spanId) {
        this.spanId = spanId;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class InstrumentationInfo {
        private String name;
        private String version;
    }
}
