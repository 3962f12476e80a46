/*
 * Integrates the tool's plugin into a Gradle project. It reads plugin info from the config file
 * and validates it for the exec mode. It then lays command-line arguments over it and hands the
 * result, with the workspace path, to GradleIntegration.integrate, whose result becomes the mode's
 * result. A missing file or malformed JSON is reported with its message only. Any other exception
 * is logged with the exception itself. Every failure path returns false.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.gradleintegration;

import io.velradex.agents.infra.integration.GradleProjectConfig;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.gradle.GradleIntegration;
import io.velradex.agents.infra.integration.gradle.model.IntegrationParams;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonProcessingException;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.poms.PluginInfoReader;
import io.velradex.onpremise.agents.buildscanner.execmode.poms.VelradexPluginInfoValidator;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleIntegrationArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.FileNotFoundException;

public class GradleIntegrationModeExecutor extends ModeExecutor<GradleIntegrationArguments> {

	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

	private final GradleIntegration gradleIntegration;
	private final PluginInfoReader pluginInfoReader;
	private final VelradexPluginInfoValidator pluginInfoValidator;

	public GradleIntegrationModeExecutor(GradleIntegrationArguments arguments) {
		// The default collaborators; the four-argument constructor accepts replacements.
		this(arguments, new GradleIntegration(), new PluginInfoReader(), new VelradexPluginInfoValidator());
	}

	public GradleIntegrationModeExecutor(GradleIntegrationArguments arguments,
	                                     GradleIntegration gradleIntegration,
	                                     PluginInfoReader pluginInfoReader,
                                         VelradexPluginInfoValidator pluginInfoValidator) {
		super(arguments);
		this.gradleIntegration = gradleIntegration;
		this.pluginInfoReader = pluginInfoReader;
		this.pluginInfoValidator = pluginInfoValidator;
	}

	@Override
	public boolean execute() {
		try {
			VelraDexPluginInfo pluginInfo = pluginInfoReader.read(getArguments().getConfigFile());
			// Any return value is ignored; if the validator throws, a catch block below takes over
			// and execute returns false.
			pluginInfoValidator.validate(pluginInfo, getArguments().getExecMode());
			return gradleIntegration.integrate(createIntegrationParams(pluginInfo));
		}
		catch (FileNotFoundException fnfe) {
			CONSOLE_LOG.error(String.format("File operation error: %s", fnfe.getMessage()));
		}
		catch (JsonProcessingException jpe) {
			CONSOLE_LOG.error(String.format("Invalid config file '%s': %s", getArguments().getConfigFile(), jpe.getMessage()));
		}
		catch (Exception e) {
			CONSOLE_LOG.error("Failed to integrate VelraDex into Gradle project", e);
		}
		return false;
	}

	@Override
	public boolean isTokenRelevant() {
		//token validity does not make sense in this mode
		return false;
	}

	private IntegrationParams createIntegrationParams(VelraDexPluginInfo pluginInfo) {
		// A config file without a Gradle section leaves this null; an empty config lets the
		// override step set fields on it without null checks.
		if (pluginInfo.getGradleProjectConfig() == null) {
			pluginInfo.setGradleProjectConfig(new GradleProjectConfig());
		}

		overrideByArguments(pluginInfo);
		return new IntegrationParams(pluginInfo, getArguments().getWorkspacePath());
	}

	/**
	 * Only non-null arguments override the file. For example, a plugin version present in the file
	 * and absent on the command line keeps the file's value.
	 */
	private void overrideByArguments(VelraDexPluginInfo pluginInfo) {
		if (getArguments().getPluginVersion() != null) {
			pluginInfo.setPluginVersion(getArguments().getPluginVersion());
		}

		GradleProjectConfig gradleProjectConfig = pluginInfo.getGradleProjectConfig();

		if (getArguments().getRepoConfig() != null) {
			gradleProjectConfig.setRepoConfig(getArguments().getRepoConfig());
		}
		if (getArguments().getExcludedProjects() != null) {
			// The project lists go through excludedProjectsFrom and includedProjectsFrom rather
			// than plain setters, so the config does its own handling of the raw argument.
			gradleProjectConfig.excludedProjectsFrom(getArguments().getExcludedProjects());
		}
		if (getArguments().getIncludedProjects() != null) {
			gradleProjectConfig.includedProjectsFrom(getArguments().getIncludedProjects());
		}
	}
}
