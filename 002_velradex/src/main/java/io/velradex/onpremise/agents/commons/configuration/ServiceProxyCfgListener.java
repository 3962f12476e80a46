package io.velradex.onpremise.agents.commons.configuration;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;

/**
 * A service proxy that reads its settings from the agent's configuration and follows its remote
 * changes. The connection (token, server, proxy) is the one given at construction.
 */
public abstract class ServiceProxyCfgListener<T extends SLAgentConfiguration> extends SLServiceProxy implements ConfigurationListener<T> {

    /**
     * Volatile so that a configuration swapped in by onConfigurationChanged on one thread is seen
     * by getConfiguration on others without locking.
     */
    private volatile T configuration;

    public ServiceProxyCfgListener(T configuration) {
        super(configuration);
        this.configuration = configuration;
    }

    public T getConfiguration() {
        return configuration;
    }

    @Override
    public void onConfigurationChanged(T configuration) {
        // Only the stored settings change; the connection set up by super(configuration) is not
        // rebuilt.
        this.configuration = configuration;
    }
}
