/*
 * Receives status events; isResetResistant defaults to false unless an implementation overrides
 * it.
 */
package io.velradex.dependencies.ch.qos.logback.core.status;

public interface StatusListener {
    void addStatusEvent(Status status);

    default boolean isResetResistant() {
        return false;
    }
}
