package io.velradex.agents.infra.integration;

import io.velradex.onpremise.agents.infra.serviceproxy.version.GetVersionResponse;
import io.velradex.onpremise.agents.infra.serviceproxy.version.VersionServiceProxy;
import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Optional;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Determines the version of a Velradex plugin.
 * If a {@link VelraDexPluginInfo} object was provided it looks there for the plugin version,
 * else it tries to read the plugin version from the Velradex server's response.
 * If no such response is received it assumes that the plugin version is the {@link Component#getFallBackVersion()}.
 *
 */
public class PluginVersionResolver {

    /**
     * Captured once at class load, so a plugin logger set later is not picked up here.
     */
    private final static Logger LOG = IntegrationLogger.getLogger();

    private final VersionServiceProvider versionServiceProvider;

    public PluginVersionResolver(){
        this(new VersionServiceProvider());
    }

    public PluginVersionResolver(VersionServiceProvider versionServiceProvider){
        this.versionServiceProvider = versionServiceProvider;
    }

    public String resolve(String token, VelraDexPluginInfo pluginInfo, Component component){
        // A non-empty version from the plugin info always wins, and the server is not contacted.
        String pluginVersion = pluginInfo.getPluginVersion();
        if (StringUtils.isNotEmpty(pluginVersion)){
            return pluginVersion;
        }

        // Any failure or missing version from the server falls back to the component's fallback
        // version, so this never returns null unless that fallback is null.
        return fetchVersion(token, pluginInfo, component).orElse(component.getFallBackVersion());
    }

    private Optional<String> fetchVersion(String token, VelraDexPluginInfo pluginInfo, Component component){
        VersionServiceProxy versionService = versionServiceProvider.provideProxy(token, pluginInfo);
        try{
            GetVersionResponse recommendedVersion = versionService.getRecommendedVersion(component.getComponentArchive());
            // A null agent here throws and is caught below, ending in the same empty result as a
            // null version.
            return Optional.ofNullable(recommendedVersion.getAgent().getVersion());
        }
        catch (Exception e){
            LOG.warn("Couldn't get the recommended version from the server for '{}'", component.name(), e);
            return Optional.empty();
        }
    }

}
