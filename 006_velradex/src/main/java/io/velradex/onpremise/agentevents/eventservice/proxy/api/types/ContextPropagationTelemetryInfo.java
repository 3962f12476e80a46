/*
 * Counters for context-propagation telemetry. They track spans opened and ended, with and without
 * baggage, the number of active spans, and footprint requests split into colored and anonymous,
 * each with a count and a last-submission value. Every counter is a final AtomicLong made along
 * with its holder, so threads that share one instance can update it without locks. toString
 * renders the whole tree as JSON.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import lombok.Data;

import java.util.concurrent.atomic.AtomicLong;

@Data
public final class ContextPropagationTelemetryInfo {

    /**
     * Which Java agent role the telemetry comes from.
     */
    public enum OtelTelemetryInfoAgentType {
        javaTestListener,
        javaTestRunner
    }

    @Data
    public static final class FootprintRequestNestedInfo {

        /**
         * Final and created here, so Lombok makes only getters, and callers change the value
         * through the AtomicLong itself.
         */
        private final AtomicLong count = new AtomicLong();
        private final AtomicLong lastSubmission = new AtomicLong();

    }

    @Data
    public static final class FootprintRequestRootInfo {

        private final FootprintRequestNestedInfo colored = new FootprintRequestNestedInfo();
        private final FootprintRequestNestedInfo anon = new FootprintRequestNestedInfo();

    }

    @Data
    public static final class SpansNestedInfo {

        private final AtomicLong withBaggage = new AtomicLong();
        private final AtomicLong withoutBaggage = new AtomicLong();

    }

    @Data
    public static final class SpansRootInfo {

        private final SpansNestedInfo opened = new SpansNestedInfo();
        private final SpansNestedInfo ended = new SpansNestedInfo();
        /**
         * Kept apart from the opened and ended tallies and updated on its own.
         */
        private final AtomicLong activeSpans = new AtomicLong();

    }

    private final SpansRootInfo spans = new SpansRootInfo();
    private final FootprintRequestRootInfo footprintRequests = new FootprintRequestRootInfo();

    /**
     * Overrides the Lombok text form, so logging an instance prints the JSON of all counters.
     */
    @Override
    public String toString() {
        return JsonObjectMapper.toJson(this);
    }
}
