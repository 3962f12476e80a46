/*
 * Receives configuration events through a single listen callback method.
 */
package io.velradex.dependencies.ch.qos.logback.core.spi;

public interface ConfigurationEventListener {
    void listen(ConfigurationEvent event);
}
