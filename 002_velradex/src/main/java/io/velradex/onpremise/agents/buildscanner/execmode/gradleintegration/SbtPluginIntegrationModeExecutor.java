/*
 * Integrates the plugin into an sbt project. It reads plugin info from the config file in the
 * arguments, validates it against the exec mode, and makes sure a GradleProjectConfig exists. It
 * then applies a plugin version override from the arguments and passes the info with the workspace
 * path to PluginIntegration.integrate. execute returns that result, or false after logging any
 * failure. A missing file and a JSON error get dedicated messages. The only override taken from
 * the arguments is the plugin version; any repo or project settings come from the file alone.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.gradleintegration;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonProcessingException;

import io.velradex.agents.infra.integration.GradleProjectConfig;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.plugin.PluginIntegration;
import io.velradex.agents.infra.integration.plugin.model.IntegrationParams;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.poms.PluginInfoReader;
import io.velradex.onpremise.agents.buildscanner.execmode.poms.VelradexPluginInfoValidator;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.SbtIntegrationArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.FileNotFoundException;

public class SbtPluginIntegrationModeExecutor extends ModeExecutor<SbtIntegrationArguments> {
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private final PluginIntegration pluginIntegration;
    private final PluginInfoReader pluginInfoReader;
    private final VelradexPluginInfoValidator pluginInfoValidator;

    public SbtPluginIntegrationModeExecutor(SbtIntegrationArguments arguments) {
        this(arguments, new PluginIntegration(), new PluginInfoReader(), new VelradexPluginInfoValidator());
    }

    public SbtPluginIntegrationModeExecutor(SbtIntegrationArguments arguments,
                                         PluginIntegration pluginIntegration,
                                         PluginInfoReader pluginInfoReader,
                                         VelradexPluginInfoValidator pluginInfoValidator) {
        super(arguments);

        this.pluginIntegration = pluginIntegration;
        this.pluginInfoReader = pluginInfoReader;
        this.pluginInfoValidator = pluginInfoValidator;
    }

    /**
     * Income: the given arguments that determine the integration flows
     */
    @Override
    public boolean execute() {
        try {
            VelraDexPluginInfo pluginInfo = pluginInfoReader.read(getArguments().getConfigFile());
            pluginInfoValidator.validate(pluginInfo, getArguments().getExecMode());
            return pluginIntegration.integrate(createIntegrationParams(pluginInfo));
        } catch (FileNotFoundException fnfe) {
            CONSOLE_LOG.error(String.format("File operation error: %s", fnfe.getMessage()));
        } catch (JsonProcessingException jpe) {
            CONSOLE_LOG.error(String.format("Invalid config file '%s': %s", getArguments().getConfigFile(), jpe.getMessage()));
        } catch (Exception e) {
            CONSOLE_LOG.error("Failed to integrate VelraDex into Gradle project", e);
        }
        return false;
    }

    @Override
    public boolean isTokenRelevant() {
        return false;
    }

    private IntegrationParams createIntegrationParams(VelraDexPluginInfo pluginInfo) {
        // An empty GradleProjectConfig is attached when the file has none, so the
        // IntegrationParams always carry a non-null config.
        if (pluginInfo.getGradleProjectConfig() == null) {
            pluginInfo.setGradleProjectConfig(new GradleProjectConfig());
        }
        overrideByArguments(pluginInfo);

        return new IntegrationParams(pluginInfo, getArguments().getWorkspacePath());
    }

    private void overrideByArguments(VelraDexPluginInfo pluginInfo) {
        // The version from the arguments replaces the file's version only when it is non-null.
        if (getArguments().getPluginVersion() != null) {
            pluginInfo.setPluginVersion(getArguments().getPluginVersion());
        }
    }
}
