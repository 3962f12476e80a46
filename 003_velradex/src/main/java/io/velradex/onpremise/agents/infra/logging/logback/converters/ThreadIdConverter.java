/*
 * Logback converter that prints the id of the thread running the conversion, zero-padded to at
 * least three digits, so id 7 prints as 007.
 */
package io.velradex.onpremise.agents.infra.logging.logback.converters;

import io.velradex.dependencies.ch.qos.logback.classic.pattern.ClassicConverter;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;

public class ThreadIdConverter extends ClassicConverter {

    @Override
    public String convert(ILoggingEvent event) {
        return String.format("%03d", Thread.currentThread().getId());
    }
}
