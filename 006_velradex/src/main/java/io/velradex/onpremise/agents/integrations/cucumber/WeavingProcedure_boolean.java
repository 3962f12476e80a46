package io.velradex.onpremise.agents.integrations.cucumber;

/**
 * Work done by a weaving handler that yields a decision (run or skip a scenario), run by
 * {@link VersionWeavingHandler#executeWeaving_boolean(WeavingProcedure_boolean, boolean)}.
 */
public interface WeavingProcedure_boolean {

    /**
     * A throw here makes the handler return its valueOnError instead.
     */
    boolean run();

    /**
     * What the procedure does, for the error report when it fails.
     */
    String getDescription();
}
