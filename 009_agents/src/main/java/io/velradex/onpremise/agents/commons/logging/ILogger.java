/*
 * Declares a logger with five levels, each taking a plain message, one argument or several, plus
 * error with a Throwable and the dispose call from IDisposable.
 */
package io.velradex.onpremise.agents.commons.logging;

import io.velradex.onpremise.agents.commons.IDisposable;

public interface ILogger extends IDisposable {
    void trace(String message);
    void trace(String message, Object arg);
    void trace(String message, Object...arg);

    void debug(String message);
    void debug(String message, Object arg);
    void debug(String message, Object...arg);

    void info(String message);
    void info(String message, Object arg);
    void info(String message, Object...arg);

    void warning(String message);
    void warning(String message, Object arg);
    void warning(String message, Object...arg);

    void error(String message);
    void error(String message, Object arg);
    void error(String message, Object...arg);
    /**
     * Java picks this overload over error(String, Object) when the second argument's static type
     * is a Throwable.
     */
    void error(String message, Throwable throwable);

    @Override
    void dispose();
}
