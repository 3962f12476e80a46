/*
 * Reads the Cookie header of an incoming carrier and, when the helper finds both a test name and
 * an execution id in it, returns a context whose baggage holds them under x-sl-test-name and
 * x-sl-test-session-id. Injection writes nothing, so only the inbound direction has any effect.
 * Each path that cannot finish returns the given context unchanged, or the root context when none
 * was given.
 */
package io.velradex.opentelemetry.propagators;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.baggage.BaggageBuilder;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.context.propagation.TextMapSetter;
import io.velradex.opentelemetry.propagators.utils.CookieContextPropagatorHelper;

import java.util.Collection;
import java.util.Collections;

public class CookieContextPropagator implements TextMapPropagator {

    public static final String COOKIE_HEADER_NAME = "Cookie";
    public CookieContextPropagator() {
    }

    @Override
    public Collection<String> fields() {
        // No keys are reported because inject never sets any.
        return Collections.emptyList();
    }

    @Override
    public <C> void inject(Context context, C carrier, TextMapSetter<C> setter) {
        // do nothing
    }

    @Override
    public <C> Context extract(Context context, C carrier, TextMapGetter<C> getter) {
        // A null context yields the root context instead of throwing.
        if (context == null) {
            return Context.root();
        }

        if (getter == null) {
            return context;
        }

        String cookieHeader = getter.get(carrier, COOKIE_HEADER_NAME);
        if (cookieHeader == null) {
            return context;
        }

        Baggage currentBaggage = Baggage.fromContext(context);
        String testName = CookieContextPropagatorHelper.extractTestName(cookieHeader);
        String executionId = CookieContextPropagatorHelper.extractExecutionId(cookieHeader);

        // Both values are required; a cookie with only one of them leaves the context as it was.
        if ( testName == null || executionId == null) {
            return context;
        }

        try {
            BaggageBuilder baggageBuilder;
            // Existing baggage entries are kept, and the two puts below overwrite any entries with
            // the same keys, so an earlier x-sl-test-name is replaced by the cookie's value.
            if (currentBaggage != null && !currentBaggage.isEmpty()) {
                baggageBuilder = currentBaggage.toBuilder();
            } else {
                baggageBuilder = Baggage.builder();
            }

            baggageBuilder.put("x-sl-test-name", testName);
            baggageBuilder.put("x-sl-test-session-id", executionId);

            Context contextWithBaggage = context.with(baggageBuilder.build());

            return contextWithBaggage;
        } catch (RuntimeException ex) {
            return context;
        }
    }
}
