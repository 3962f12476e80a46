package io.velradex.plugins.engine.api;

/**
 * Outcome of the build-scanner step for one module.
 */
public enum BuildScanStatus {
    NOT_LAUNCHED,
    EXECUTED,
    FAILED,
    CACHE_USED
}
