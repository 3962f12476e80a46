package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Keeps the last error met in code woven into the customer's application (coloring, messaging
 * wrappers), where an exception must never reach the application: the woven code hands it here.
 */
public class ErrorsManager {
    private static final Logger LOG = LogFactory.getLogger(ErrorsManager.class);
    private static final ErrorsManager INSTANCE = new ErrorsManager();

    /**
     * volatile, so an error set on one thread is visible to readers on others. Only the latest
     * error is kept.
     */
    private volatile String lastError;

    private ErrorsManager() {
    }

    public static ErrorsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the error with its stack trace as the last error and logs it.
     */
    public void setLastErrorAsString(Throwable e) {
        StringWriter stackTrace = new StringWriter();
        // e must not be null.
        e.printStackTrace(new PrintWriter(stackTrace));
        lastError = stackTrace.toString();
        LOG.warn("Error in woven code: {}", lastError);
    }
}
