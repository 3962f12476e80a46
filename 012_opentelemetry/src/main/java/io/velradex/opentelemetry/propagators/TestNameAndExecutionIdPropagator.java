/*
 * A TextMapPropagator that moves no data: it declares no fields, injects nothing into the carrier
 * and returns the incoming context unchanged from extract. Each call only logs, at debug level,
 * the baggage, span, context and carrier it sees, so its sole effect is that logging around inject
 * and extract.
 */
package io.velradex.opentelemetry.propagators;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.context.propagation.TextMapSetter;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Collections;
import java.util.List;

public class TestNameAndExecutionIdPropagator implements TextMapPropagator {
    private static final Logger LOGGER = LogFactory.getLogger(TestNameAndExecutionIdPropagator.class);


    @Override
    public List<String> fields() {
        // An empty field list means this propagator claims no carrier keys.
        return Collections.emptyList();
    }

    public TestNameAndExecutionIdPropagator() {
        LOGGER.debug("init");
    }

    @Override
    public <C> void inject(@NotNull Context context, C carrier, @NotNull TextMapSetter<C> setter) {
        debug("inject", context, carrier, null, setter);
    }

    @Override
    public <C> Context extract(@NotNull Context context, C carrier, @NotNull TextMapGetter<C> getter) {
        debug("extract", context, carrier, getter, null);
        return context;
    }

    public <C> void debug(String action, @NotNull Context context, C carrier, TextMapGetter<C> getter, TextMapSetter<C> setter) {
        Baggage baggage = Baggage.fromContext(context);
        Span span = Span.fromContext(context);

        LOGGER.debug("{} baggage: {}", action, baggage);
        LOGGER.debug("{} span: {}", action, span);
        LOGGER.debug("{} context: {}", action, context);
        LOGGER.debug("{} carrier: {}", action, carrier);
        // inject passes only a setter and extract only a getter, so exactly one of these two
        // branches logs per call.
        if (getter != null) {
            LOGGER.debug("{} getter: {}", action, getter);
        }
        if (setter != null) {
            LOGGER.debug("{} setter: {}", action, setter);
        }
    }

}
