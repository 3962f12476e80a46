/*
 * Tracks spans that begin a trace within this process, meaning those with no valid parent or with
 * a remote one. On start it reads test name and execution id from the parent context's baggage or
 * the span attributes, wraps them in a TestId and registers it with SpanTracker under the span id.
 * On end it ends the SpanTracker entry under that same id. The two constructor flags are what the
 * SDK reads to decide whether onStart and onEnd are called at all.
 */
package io.velradex.opentelemetry.baggage;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.trace.SpanContext;
import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.trace.ReadWriteSpan;
import io.opentelemetry.sdk.trace.ReadableSpan;
import io.opentelemetry.sdk.trace.SpanProcessor;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.java.footprints.core.otel.SpanTracker;

import java.util.Optional;

public class  TopLevelSpanProcessor implements SpanProcessor {
    private static final Logger LOGGER = LogFactory.getLogger(TopLevelSpanProcessor.class);

    private final boolean startRequired;
    private final boolean endRequired;

    public TopLevelSpanProcessor(boolean startRequired, boolean endRequired) {
        this.startRequired = startRequired;
        this.endRequired = endRequired;
    }

    @Override
    public void onStart(@NotNull Context parentContext, @NotNull ReadWriteSpan span) {

        if (isTopLevelSpan(span)) {
            onTopLevelSpanStart(parentContext, span);
        }
    }

    @Override
    public void onEnd(@NotNull ReadableSpan span) {
        if (isTopLevelSpan(span)) {
            onTopLevelSpanEnd(span);
        }
    }

    @Override
    public boolean isEndRequired() {
        return endRequired;
    }

    @Override
    public boolean isStartRequired() {
        return startRequired;
    }

    /**
     * Determine if given span is top level or not.
     *
     * @param span span to inspect.
     * @return {@code true} if the given span is top level span, {@code false} otherwise.
     */
    public static boolean isTopLevelSpan(ReadableSpan span) {
        SpanContext parentSpanContext = span.getParentSpanContext();

        // An invalid parent means a root span; a remote parent means the span continues a trace
        // received from another process. A child of a local span gives false and is ignored.
        return !parentSpanContext.isValid() || parentSpanContext.isRemote();

    }

    public void onTopLevelSpanStart(Context parentContext, ReadWriteSpan span) {
        // Baggage is read from the parent context passed in, not from the new span, so entries set
        // upstream are visible here.
        Baggage baggage = Baggage.fromContext(parentContext);
        Optional<String> testName = BaggageUtils.getTestNameFromBaggageOrSpan(span, baggage);
        Optional<String> executionId = BaggageUtils.getExecutionIdFromBaggageOrSpan(span, baggage);
        LOGGER.debug("extracted from baggage executionId '{}' testName '{}'", executionId, testName);
        // Missing values become null fields in the TestId; registration still happens.
        TestId testId = new TestId(testName.orElse(null), executionId.orElse(null));

        SpanTracker.startSpan(getSpanId(span), testId);
    }


    private void onTopLevelSpanEnd(ReadableSpan span) {
        SpanTracker.endSpan(getSpanId(span));
    }

    private static String getSpanId(ReadableSpan span) {
        return span.getSpanContext().getSpanId();
    }
}
