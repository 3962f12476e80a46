package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

/**
 * Used when participant notification is off: does nothing.
 */
public class NullableTestParticipantNotifierManager implements ITestParticipantsNotifiersManager {
    /**
     * No listener is registered, so no requests are ever sent.
     */
    @Override
    public void start() {
    }
}
