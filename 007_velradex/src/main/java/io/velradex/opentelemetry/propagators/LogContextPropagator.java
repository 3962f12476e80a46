/*
 * Logs what flows through propagation without changing it: inject and extract both hand their
 * arguments to debug, which logs the carrier, getter and setter, the test name and execution id
 * found in a Cookie header, and the context's baggage, span and the context itself. Extract
 * returns the given context and inject writes nothing to the carrier, so results match what they
 * would be without this propagator.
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
import io.velradex.opentelemetry.propagators.utils.CookieContextPropagatorHelper;

import java.util.Collections;
import java.util.List;

public class LogContextPropagator implements TextMapPropagator {

    private final static Logger LOGGER = LogFactory.getLogger(LogContextPropagator.class);

    @Override
    public List<String> fields() {
        return Collections.emptyList();
    }

    public LogContextPropagator() {
        LOGGER.debug("init");
    }

    @Override
    public <C> void inject(@NotNull Context context, C carrier, @NotNull TextMapSetter<C> setter) {
        // Passing a null getter makes debug skip the cookie lookup, so cookie values are logged
        // only on extract.
        debug("inject", context, carrier, null, setter);
    }

    @Override
    public <C> Context extract(@NotNull Context context, C carrier, @NotNull TextMapGetter<C> getter) {
        debug("extract", context, carrier, getter, null);
        return context;
    }

    /**
     * Logs at info level; the cookie part runs only when a getter and a carrier are both present
     * and the carrier has a Cookie header.
     */
    public <C> void debug(String action, @NotNull Context context, C carrier,
                          TextMapGetter<C> getter, TextMapSetter<C> setter) {

        // With nothing stored, these calls give empty baggage and an invalid span rather than
        // null, so the lines below always have something to print.
        Baggage baggage = Baggage.fromContext(context);
        Span span = Span.fromContext(context);
        LOGGER.info("otel {} carrier: {}, getter: {}, setter: {}", action, carrier, getter, setter);
        if (getter != null && carrier != null) {
            String cookieHeader = getter.get(carrier, "Cookie");
            if (cookieHeader != null) {
                String testName = CookieContextPropagatorHelper.extractTestName(cookieHeader);
                // Either value can be null when the cookie lacks it, and is logged that way.
                String executionId = CookieContextPropagatorHelper.extractExecutionId(cookieHeader);
                // the raw cookie header may hold session credentials, so only the extracted values are logged
                LOGGER.info("otel Cookie testName: {}, executionId: {}",
                        testName, executionId);
            }
        }
        LOGGER.info("{} baggage: {}", action, baggage);
        LOGGER.info("{} span: {}", action, span);
        LOGGER.info("{} context: {}", action, context);
    }
}
