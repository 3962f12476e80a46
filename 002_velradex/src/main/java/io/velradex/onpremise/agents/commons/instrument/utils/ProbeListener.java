package io.velradex.onpremise.agents.commons.instrument.utils;

/**
 * Receives the lines that instrumented code reports as executed.
 */
public interface ProbeListener {
    /**
     * Takes the file as an index rather than a name, together with the source line number.
     */
    void onLine(int fileIndx, int line);
}
