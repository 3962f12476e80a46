package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

/**
 * Tells the other processes taking part in the tests which test is running.
 */
public interface ITestParticipantsNotifiersManager {
    /**
     * Called once to begin notifying. An implementation may do nothing.
     */
    void start();
}
