package io.velradex.onpremise.agents.integrations.core;

/**
 * Values of the external test id sent with a test start.
 */
public final class ExternalTestId {

    /**
     * The test has no external id of its own (unlike a parametrized JUnit 4 test, which sends its
     * method name); empty rather than null, so it still reads as "given, but none".
     */
    public static final String NONE = "";

    /**
     * Only constants here; the private constructor keeps it from being instantiated.
     */
    private ExternalTestId() {
    }
}
