package io.velradex.opentelemetry.baggage;

import lombok.experimental.UtilityClass;

/**
 * This class stores constants used by SL as keys in the Baggage (BBM).
 */

@UtilityClass
public class BaggageConstants {

    public static final String X_SL_TEST_NAME = "x-sl-test-name";

    /**
     * Still read as a fallback key when no test session id is found in baggage or span.
     */
    @Deprecated
    public static final String X_SL_EXECUTION_ID = "x-sl-execution-id";

    public static final String X_SL_TEST_SESSION_ID = "x-sl-test-session-id";


}
