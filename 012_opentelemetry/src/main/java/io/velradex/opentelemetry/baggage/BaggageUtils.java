/*
 * Looks up string values by key, first in OTel baggage and then in span attributes, and returns
 * them as Optionals. The execution id and test name lookups each pair a BaggageConstants key with
 * a fixed span attribute name and share the same baggage-then-span fallback.
 */
package io.velradex.opentelemetry.baggage;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.sdk.trace.ReadWriteSpan;
import io.opentelemetry.sdk.trace.ReadableSpan;
import lombok.experimental.UtilityClass;

import java.util.Optional;

/**
 * This class contains OTel baggage helper functions
 */

@UtilityClass
public class BaggageUtils {

    public static Optional<String> getValueFromSpan(Span span, String attributeKey) {

        if (attributeKey == null) {
            return Optional.empty();
        }

        // Only spans that implement ReadableSpan expose attributes; any other Span implementation
        // yields empty here.
        if (span instanceof ReadableSpan) {
            ReadableSpan readableSpan = (ReadableSpan) span;
            return Optional.ofNullable(readableSpan.getAttribute(AttributeKey.stringKey(attributeKey)));
        }

        return Optional.empty();
    }

    public static Optional<String> getValueFromBaggage(Baggage baggage, String baggageKey) {

        // A null key gives empty, but the baggage itself must not be null because it is
        // dereferenced.
        if(baggageKey != null) {
            return Optional.ofNullable(baggage.getEntryValue(baggageKey));
        }

        return Optional.empty();

    }

    public static Optional<String> getValueFromBaggageOrSpan(Baggage baggage, Span span,
                                                             String baggageKey, String attributeKey) {

        Optional<String> valueFromBaggage = getValueFromBaggage(baggage, baggageKey);
        if (valueFromBaggage.isPresent()) {
            return valueFromBaggage;
        }

        return getValueFromSpan(span, attributeKey);
    }

    public static Optional<String> getExecutionIdFromBaggageOrSpan(ReadWriteSpan span,
                                                                   Baggage baggage) {

        Optional<String> executionId = getValueFromBaggageOrSpan(baggage, span,
            BaggageConstants.X_SL_TEST_SESSION_ID, "sl.test.execution_id");

        // The session id key wins; the deprecated key is tried only when neither it nor the span
        // attribute gave a value. For example, baggage holding just x-sl-execution-id "e1" on a
        // span without the attribute makes the first call empty and the second return "e1".
        if (!executionId.isPresent()) {
            executionId = getValueFromBaggageOrSpan(baggage, span,
                BaggageConstants.X_SL_EXECUTION_ID, "sl.test.execution_id");
        }
        return executionId;

    }

    public static Optional<String> getTestNameFromBaggageOrSpan(ReadWriteSpan span,
                                                                Baggage baggage) {

        return getValueFromBaggageOrSpan(baggage, span,
            BaggageConstants.X_SL_TEST_NAME, "sl.test.name");

    }
}
