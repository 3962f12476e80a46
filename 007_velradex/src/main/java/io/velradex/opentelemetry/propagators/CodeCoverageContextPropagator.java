package io.velradex.opentelemetry.propagators;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.ContextKey;
import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.context.propagation.TextMapSetter;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.opentelemetry.baggage.BaggageUtils;

import java.util.Collection;
import java.util.Collections;

/**
 * Puts into the extracted context the test whose coverage context the request's code hits belong to,
 * for CodeCoverageContextProvider to read on every hit. It must come after the baggage and sl-cookie
 * propagators, whose baggage it reads; the test id is built like TopLevelSpanProcessor builds it for
 * the span, so both name the same coverage context. Nothing is injected: the test identity leaves
 * the process as baggage.
 */
public class CodeCoverageContextPropagator implements TextMapPropagator {

    public static final ContextKey<TestId> TEST_ID_CONTEXT_KEY = ContextKey.named("sl-code-coverage-context-test-id");

    @Override
    public Collection<String> fields() {
        // There are no fields because inject writes nothing.
        return Collections.emptyList();
    }

    @Override
    public <C> void inject(Context context, C carrier, TextMapSetter<C> setter) {
        // do nothing
    }

    @Override
    public <C> Context extract(Context context, C carrier, TextMapGetter<C> getter) {
        // A null context is replaced by the root context, never returned as null.
        if (context == null) {
            return Context.root();
        }

        // This baggage is what propagators earlier in otel.propagators extracted. If this one runs
        // first, it is empty.
        Baggage baggage = Baggage.fromContext(context);
        // No span yet: with a null span only the baggage is read.
        TestId testId = new TestId(BaggageUtils.getTestNameFromBaggageOrSpan(null, baggage),
                BaggageUtils.getExecutionIdFromBaggageOrSpan(null, baggage));

        // Without a test identity the context is returned unchanged, so the provider finds no test
        // id.
        if (testId.isEmpty()) {
            return context;
        }
        // with returns a new context, and the incoming one is left as it was.
        return context.with(TEST_ID_CONTEXT_KEY, testId);
    }
}
