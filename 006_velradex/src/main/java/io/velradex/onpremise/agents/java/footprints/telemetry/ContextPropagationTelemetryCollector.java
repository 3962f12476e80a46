/*
 * Gathers context-propagation telemetry in one ContextPropagationTelemetryInfo that is never
 * reset, so its values are running totals since construction. A span listener registered with the
 * SpanTracker counts opened and ended spans, split by whether the test id is empty. An
 * internal-event listener counts footprint requests, split by whether they carry a test id. A
 * recurrent timer calls sendTelemetry, which adds the active-span count and emits the totals; the
 * enabled flag gates only the timer and sending, not the counting.
 */
package io.velradex.onpremise.agents.java.footprints.telemetry;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ContextPropagationTelemetryEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ContextPropagationTelemetryInfo;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimerFactory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.FootprintsSubmissionControllerV2;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanListener;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanTracker;

import java.util.function.Consumer;

public class ContextPropagationTelemetryCollector implements Startable, Stoppable {

    private static final Logger LOGGER = LogFactory.getLogger(ContextPropagationTelemetryCollector.class);

    /**
     * Written by span callbacks and the footprint-request listener, and read by the timer
     * callback, through incrementAndGet and set calls.
     */
    private final ContextPropagationTelemetryInfo totalTelemetryInfo = new ContextPropagationTelemetryInfo();
    private final RecurrentTimer recurrentTimer;
    private final SpanTracker spanTracker;
    private final TimeClockDispatcher timeClockDispatcher;
    private final AgentEventsController agentEventsController;

    private final boolean enabled;
    private final ContextPropagationTelemetryInfo.OtelTelemetryInfoAgentType agentType;

    /**
     * Span counts come from the SpanTracker, which must be initialized first; footprint requests
     * from the AddFootprintsRequestEvents of the submission controller.
     */
    public ContextPropagationTelemetryCollector(ContextPropagationTelemetrySettings contextPropagationTelemetrySettings,
                                                TimeClockDispatcher timeClockDispatcher,
                                                AgentEventsController agentEventsController,
                                                AgentInternalEventsNotifier agentInternalEventsNotifier,
                                                ContextPropagationTelemetryInfo.OtelTelemetryInfoAgentType agentType) {
        this.timeClockDispatcher = timeClockDispatcher;
        this.agentEventsController = agentEventsController;

        recurrentTimer = RecurrentTimerFactory.createRecurrentTimer(ContextPropagationTelemetryCollector.class,
                contextPropagationTelemetrySettings.getInterval(),
                contextPropagationTelemetrySettings.getTimeUnit(),
                this::sendTelemetry);

        // SpanTracker.getInstance returns null until SpanTracker.init has run, and the next call
        // would then throw a NullPointerException.
        this.spanTracker = SpanTracker.getInstance();
        this.spanTracker.addSpanListener(new ContextPropagationTelemetryCollectorSpanListener(
                this::onStartSpan, this::onEndSpan
        ));

        agentInternalEventsNotifier.addListener(FootprintsSubmissionControllerV2.AddFootprintsRequestEvent.class,
                event -> onAddFootprintRequest(event.getAddFootprintsRequest()));

        this.enabled = contextPropagationTelemetrySettings.isEnabled();
        this.agentType = agentType;
    }

    void onStartSpan(TestId testId) {
        ContextPropagationTelemetryInfo.SpansNestedInfo totalOpened = totalTelemetryInfo.getSpans().getOpened();
        // SpanTracker.startSpan first stores the test id as a ConcurrentHashMap value, which
        // rejects null, so testId is never null here; an empty id means the span carried no
        // baggage.
        if (testId.isEmpty()) {
            totalOpened.getWithoutBaggage().incrementAndGet();
        } else {
            totalOpened.getWithBaggage().incrementAndGet();
        }
    }

    void onEndSpan(TestId testId) {
        ContextPropagationTelemetryInfo.SpansNestedInfo totalEnded = totalTelemetryInfo.getSpans().getEnded();
        // endSpan hands over the value removed from the map, which is null for unknown span ids,
        // and such spans are not counted.
        if (testId == null) {
            return;
        }
        // Mirrors the split in onStartSpan, so the opened and ended counters of one category can
        // be compared.
        if (testId.isEmpty()) {
            totalEnded.getWithoutBaggage().incrementAndGet();
        } else {
            totalEnded.getWithBaggage().incrementAndGet();
        }
    }

    void onAddFootprintRequest(AddFootprintsRequest footprintsRequest) {
        ContextPropagationTelemetryInfo.FootprintRequestRootInfo totalFootprintRequests = totalTelemetryInfo.getFootprintRequests();
        // Only null decides this, so a request with an empty, non-null test id counts as colored.
        // For example, two requests without a test id and one with one leave anon count 2 and
        // colored count 1.
        ContextPropagationTelemetryInfo.FootprintRequestNestedInfo nestedInfo = footprintsRequest.getTestId() == null
                ? totalFootprintRequests.getAnon()
                : totalFootprintRequests.getColored();

        nestedInfo.getCount().incrementAndGet();
        // Overwritten on each request, so it holds the clock time of the latest request in that
        // category.
        nestedInfo.getLastSubmission().set(timeClockDispatcher.getTimeClock());
    }

    void sendTelemetry() {
        // A snapshot taken at send time from the size of the tracker's span map, meaning spans
        // started and not yet ended, rather than a running counter.
        totalTelemetryInfo.getSpans().getActiveSpans().set(spanTracker.getActiveSpansCount());
        LOGGER.debug("send telemetry '{}'", totalTelemetryInfo);
        // The same info object is passed every time, so each event carries cumulative counts, not
        // the change since the previous event.
        agentEventsController.sendEvent(new ContextPropagationTelemetryEvent(totalTelemetryInfo, timeClockDispatcher.getTimeClock()));
    }

    @Override
    public void start() {
        if (!enabled) {
            LOGGER.info("Context propagation disabled by configuration");
            return;
        }
        LOGGER.info("started for agent type {}", agentType);
        recurrentTimer.start();
    }

    @Override
    public void stop() {
        if (!enabled) {
            return;
        }
        // A last send before the timer stops reports the counts gathered since its final tick.
        sendTelemetry();
        recurrentTimer.stop();
        LOGGER.info("stopped");
    }

    /**
     * Adds no behavior to FunctionalSpanListener; the constructor passes two non-null method
     * references, so both events reach the collector.
     */
    private static class ContextPropagationTelemetryCollectorSpanListener extends SpanListener.FunctionalSpanListener {
        public ContextPropagationTelemetryCollectorSpanListener(Consumer<TestId> onStartSpanFunc, Consumer<TestId> onEndSpanFunc) {
            super(onStartSpanFunc, onEndSpanFunc);
        }
    }
}
