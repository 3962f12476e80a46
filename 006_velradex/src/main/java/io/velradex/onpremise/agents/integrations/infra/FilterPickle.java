package io.velradex.onpremise.agents.integrations.infra;

/**
 * Represents various kinds of Pickle scenario. Both pickle and
 * special implementations.
 */
public interface FilterPickle {
    /**
     * Common view of a scenario used when filtering.
     */
    String getFeatureUri();
    String getScenarioName();
    int getScenarioLine();
}
