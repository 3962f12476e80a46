package io.velradex.onpremise.agents.integrations.cucumber;

/**
 * Work done by a weaving handler for a Cucumber event, run by
 * {@link VersionWeavingHandler#executeWeaving_void(WeavingProcedure_void)}.
 */
public interface WeavingProcedure_void {

    /**
     * Anything thrown is reported by the handler and not rethrown.
     */
    void run();

    /**
     * What the procedure does, for the error report when it fails.
     */
    String getDescription();
}
