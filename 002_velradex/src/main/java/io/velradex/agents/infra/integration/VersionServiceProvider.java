package io.velradex.agents.infra.integration;

import io.velradex.onpremise.agents.infra.serviceproxy.version.VersionServiceProxy;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * Creates the backend proxy the recommended plugin version is asked from: the configured server, or
 * else the server of the token.
 */
public class VersionServiceProvider {

    public VersionServiceProxy provideProxy(String token, VelraDexPluginInfo pluginInfo) {
        String server = pluginInfo.getServerUrl();
        if (StringUtils.isNullOrEmpty(server)) {
            server = TokenParser.parseAndValidate(token).getServer();
        }
        return new VersionServiceProxy(token, server, pluginInfo.getProxy());
    }
}
