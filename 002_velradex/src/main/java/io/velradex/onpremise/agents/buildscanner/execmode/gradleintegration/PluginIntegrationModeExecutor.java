/*
 * Integrates the plugin into a Gradle project. It reads plugin info from the config file named in
 * the arguments and validates it for the chosen exec mode. It then fills in a default project
 * config and command-line overrides, and hands the result with the workspace path to
 * PluginIntegration.integrate. execute returns integrate's result, or false after logging when
 * reading, validation or integration throws. A missing file and a JSON error each get their own
 * short message. The reader, validator and integration can be injected through the four-argument
 * constructor.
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
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PluginIntegrationArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.FileNotFoundException;

public class PluginIntegrationModeExecutor extends ModeExecutor<PluginIntegrationArguments> {
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private final PluginIntegration pluginIntegration;
    private final PluginInfoReader pluginInfoReader;
    private final VelradexPluginInfoValidator pluginInfoValidator;

    public PluginIntegrationModeExecutor(PluginIntegrationArguments arguments) {
        this(arguments, new PluginIntegration(), new PluginInfoReader(), new VelradexPluginInfoValidator());
    }

    public PluginIntegrationModeExecutor(PluginIntegrationArguments arguments,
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
        // A config object must exist so overrideByArguments can set repo and project fields
        // without null checks.
        if (pluginInfo.getGradleProjectConfig() == null) {
            pluginInfo.setGradleProjectConfig(new GradleProjectConfig());
        }
        // The overrides change the same pluginInfo that was read; validation already ran on the
        // values from the file.
        overrideByArguments(pluginInfo);

        return new IntegrationParams(pluginInfo, getArguments().getWorkspacePath());
    }

    private void overrideByArguments(VelraDexPluginInfo pluginInfo) {
        // Each argument overrides the file value only when given, and null keeps the file value.
        // For example, passing only a plugin version changes the version and leaves the repo
        // config from the file.
        if (getArguments().getPluginVersion() != null) {
            pluginInfo.setPluginVersion(getArguments().getPluginVersion());
        }

        GradleProjectConfig gradleProjectConfig = pluginInfo.getGradleProjectConfig();
        if (getArguments().getRepoConfig() != null) {
            gradleProjectConfig.setRepoConfig(getArguments().getRepoConfig());
        }
        if (getArguments().getExcludedProjects() != null) {
            gradleProjectConfig.excludedProjectsFrom(getArguments().getExcludedProjects());
        }
        if (getArguments().getIncludedProjects() != null) {
            gradleProjectConfig.includedProjectsFrom(getArguments().getIncludedProjects());
        }
        // This flag can only switch the setting on. When the argument is false, whatever the file
        // set is kept.
        if (getArguments().isUseOnlyProjectRepoSection()) {
            gradleProjectConfig.setUseOnlyProjectRepoSection(true);
        }
    }
}
