/*
 * Context-aware component that hands out long sequence numbers on request.
 */
package io.velradex.dependencies.ch.qos.logback.core.spi;

public interface SequenceNumberGenerator extends ContextAware {
    public long nextSequenceNumber();
}
