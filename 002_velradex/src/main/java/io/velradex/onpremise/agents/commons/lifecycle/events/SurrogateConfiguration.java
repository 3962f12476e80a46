package io.velradex.onpremise.agents.commons.lifecycle.events;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;

/**
 * Stands for the configuration of a tool that has none of its own (e.g. a command-line command):
 * only what reaching the backend takes.
 */
public class SurrogateConfiguration extends SLAgentConfiguration {
    private final String token;
    private final String server;
    private final String proxy;

    public SurrogateConfiguration(String token, String server, String proxy) {
        this.token = token;
        this.server = server;
        this.proxy = proxy;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getBuildSessionId() {
        // A surrogate has no build session, so this is always null.
        return null;
    }

    @Override
    public String getServer() {
        return server;
    }

    @Override
    public String getProxy() {
        return proxy;
    }

    @Override
    public PropConvertList createPropConverters() {
        // Only the three constructor values become properties, each under its field name,
        // including any that are null.
        PropConvertList propConverts = new PropConvertList();
        propConverts.putSimpleProperty("token", token);
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        return propConverts;
    }
}
