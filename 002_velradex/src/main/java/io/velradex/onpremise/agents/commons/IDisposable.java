package io.velradex.onpremise.agents.commons;

/**
 * Something that holds resources (files, appenders, threads) to release when it is no longer used.
 */
public interface IDisposable {
    /**
     * Releases what the object holds.
     */
    void dispose();
}
