/*
 * Logback converter that prints the JVM process id, read once when the converter is created and
 * then returned for every event.
 */
package io.velradex.onpremise.agents.infra.logging.logback.converters;

import io.velradex.dependencies.ch.qos.logback.classic.pattern.ClassicConverter;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;

import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;

public class PidConverter extends ClassicConverter {

    private final String pidStr = String.valueOf(JvmProcessIdInfo.get());

    @Override
    public String convert(ILoggingEvent iLoggingEvent) {
        return pidStr;
    }
}
