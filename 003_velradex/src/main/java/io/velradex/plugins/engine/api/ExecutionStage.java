package io.velradex.plugins.engine.api;

/**
 * Stage of the plugin run: init until the first goal has initialized the engine, then initOk or
 * initFailed for the rest of the build.
 */
public enum ExecutionStage {
    init,
    initOk,
    initFailed;

    /**
     * Only the init stage moves on, to initOk or initFailed by the outcome; a stage already
     * decided stays as it is.
     */
    public ExecutionStage resolveInitState(boolean initSucceeded) {
        if (this == init) {
            // For example, init with false gives initFailed, and a later initFailed with true
            // still gives initFailed.
            return initSucceeded ? initOk : initFailed;
        }
        return this;
    }
}
