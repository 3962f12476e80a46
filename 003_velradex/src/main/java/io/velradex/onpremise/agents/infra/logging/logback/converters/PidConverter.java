package io.velradex.onpremise.agents.infra.logging.logback.converters;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;

public class PidConverter extends ClassicConverter {

    /**
     * Computed once per converter instance, as the process id cannot change.
     */
    private final String pidStr = String.valueOf(JvmProcessIdInfo.get());

    @Override
    public String convert(ILoggingEvent iLoggingEvent) {
        return pidStr;
    }
}
