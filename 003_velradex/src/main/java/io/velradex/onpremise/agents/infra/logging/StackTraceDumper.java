/*
 * Logs the current call stack at info level by capturing a throwaway exception's trace into a
 * string.
 */
package io.velradex.onpremise.agents.infra.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

import lombok.experimental.UtilityClass;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Dump stack trace to log message.
 *
 */
@UtilityClass
public class StackTraceDumper {

    private static final String STACK_TRACE_MSG_FORMAT = "Going to show a stack trace while {} : {}";

    public static void dumpStackTraceToLog(Logger log, String header) {
        log.info(STACK_TRACE_MSG_FORMAT, header, collectStackTrace().toString());
    }

    private static StringWriter collectStackTrace() {

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // The exception is created here and never thrown, so the trace begins with the
        // collectStackTrace and dumpStackTraceToLog frames before the caller's.
        new Exception().printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter;
    }
}
