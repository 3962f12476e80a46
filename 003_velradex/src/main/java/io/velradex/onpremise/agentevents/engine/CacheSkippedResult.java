package io.velradex.onpremise.agentevents.engine;

/**
 * Outcome of reporting a cached/skipped module: SUCCESS when the server accepted it, ERROR when
 * the call failed, UNKNOWN when the answer could not be read.
 */
public enum CacheSkippedResult {
    /**
     * The handler returns data.result as read, so the server sends these names too.
     */
    SUCCESS,
    ERROR,
    UNKNOWN
}
