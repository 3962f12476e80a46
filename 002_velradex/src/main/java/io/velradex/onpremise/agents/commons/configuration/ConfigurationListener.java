package io.velradex.onpremise.agents.commons.configuration;

/**
 * Told when the (remote) configuration of an agent changed.
 */
public interface ConfigurationListener<T> {
    /**
     * ServiceProxyCfgListener, for one, just replaces its stored configuration with this one.
     */
    void onConfigurationChanged(T configuration);
}
