/*
 * Reports a Throwable in two ways: through the logger at error level with its stack trace, and as
 * a WARNING super-user message. The message text is the stack trace printed through a writer that
 * can cap the number of frame lines. With the no-argument constructor the limit is 0, and no cap
 * applies.
 */
package io.velradex.onpremise.agents.testlistener.debug.utils;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.atomic.AtomicInteger;

public class ExceptionsNotifier {

    private static final Logger LOGGER = LogFactory.getLogger(ExceptionsNotifier.class);
    /**
     * Maximum number of "\tat" frame lines kept in the message. Zero or negative means unlimited.
     */
    private final int sizeLimit;

    public ExceptionsNotifier(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public ExceptionsNotifier() {
        this(0);
    }

    public void notifyException(Throwable t) {
        LOGGER.error("msg={}", t.getMessage(), t);
        AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.WARNING, exceptionToString(t));
    }

    private String exceptionToString(Throwable t) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter printWriter = new LimitedStackTracePrintWriter(baos, sizeLimit);
        t.printStackTrace(printWriter);
        // Closing flushes any remaining text into baos before it is read.
        printWriter.close();
        return baos.toString();
    }

    private static class LimitedStackTracePrintWriter extends PrintWriter {

        private final int stackSizeLimit;
        /**
         * Counts frame lines across the whole printout, including frames of causes and suppressed
         * exceptions printed through the same writer.
         */
        private final AtomicInteger cnt = new AtomicInteger();

        public LimitedStackTracePrintWriter(ByteArrayOutputStream baos, int stackSizeLimit) {
            super(baos, true);
            this.stackSizeLimit = stackSizeLimit;
        }

        // Counts stack frame lines and drops further output once the limit (if positive) is reached
        @Override
        public void println(Object x) {
            // Once the limit is reached, every later line is dropped, including "Caused by"
            // headers. With limit 2, the header and two frames print, and the third frame sees cnt
            // 2 >= 2 and is skipped.
            if (stackSizeLimit > 0 && cnt.get() >= stackSizeLimit) return;
            if (x != null && x.toString().startsWith("\tat")) cnt.incrementAndGet();
            super.print(x);
            // Writes "\n" directly rather than calling println, so line endings do not depend on
            // the platform separator.
            super.print("\n");
        }
    }

}
