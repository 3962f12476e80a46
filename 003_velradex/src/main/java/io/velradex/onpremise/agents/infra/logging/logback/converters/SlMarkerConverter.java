/*
 * Logback converter that prints the same fixed marker text for every event, ignoring the event
 * itself.
 */
package io.velradex.onpremise.agents.infra.logging.logback.converters;

import io.velradex.dependencies.ch.qos.logback.classic.pattern.ClassicConverter;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;

public class SlMarkerConverter extends ClassicConverter {

    @Override
    public String convert(ILoggingEvent event) {
        return "VELRADEX";
    }
}
