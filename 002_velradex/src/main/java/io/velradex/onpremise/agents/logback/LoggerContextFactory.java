/*
 * Returns the SLF4J logger factory cast to logback's LoggerContext, throwing ClassCastException
 * when another SLF4J backend is bound.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;

import io.velradex.dependencies.org.slf4j.LoggerFactory;

public class LoggerContextFactory {

    static LoggerContext getLoggerContext() {
        LoggerContext loggerFactory = (LoggerContext) LoggerFactory.getILoggerFactory();
        return loggerFactory;
    }
}
