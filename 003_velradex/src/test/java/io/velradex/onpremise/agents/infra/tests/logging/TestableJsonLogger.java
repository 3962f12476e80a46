/*
 * Test subclass of JsonLogger that can silence real message output while leaving the rest of the
 * logic unchanged. Its remaining overrides only delegate to the parent. Declaring them in this
 * package makes these protected methods callable from JsonLoggerTest and visible to its Mockito
 * spy for verification.
 */
package io.velradex.onpremise.agents.infra.tests.logging;

import io.velradex.onpremise.agents.infra.logging.JsonLogger;
import io.velradex.onpremise.agents.infra.logging.Level;

import java.util.List;

class TestableJsonLogger<T> extends JsonLogger<T> {
    boolean silentLog;

    protected TestableJsonLogger(boolean silentLog, String origin, Level level, String textBefore, List<T> hugeList, int listMaxSize) {
        super(origin, level, textBefore, hugeList, listMaxSize);

        this.silentLog = silentLog;
    }

    @Override
    protected void logMessage(String format, Object[] logArgs) {
        // When silentLog is true the message is dropped, so large test lists do not flood the
        // output.
        if(!silentLog)
            super.logMessage(format, logArgs);
    }

    @Override
    protected void logAll() {
        super.logAll();
    }

    @Override
    protected void logListAsJson(int fromIndex, int toIndex) {
        super.logListAsJson(fromIndex, toIndex);
    }

    @Override
    protected boolean isLogEnable() {
        return super.isLogEnable();
    }
}
