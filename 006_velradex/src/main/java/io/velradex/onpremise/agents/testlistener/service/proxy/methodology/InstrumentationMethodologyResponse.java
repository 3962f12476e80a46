/*
 * Holds the deserialized methodology reply: the outer class matches the response's wrapping object
 * and MethodologyData matches its inner one, and both have no-arg constructors for mapping.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.methodology;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * {data: {methodology}}; "MethodLines" turns on method line coverage.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class InstrumentationMethodologyResponse {

    private MethodologyData data;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MethodologyData {
        private String methodology;
    }
}
