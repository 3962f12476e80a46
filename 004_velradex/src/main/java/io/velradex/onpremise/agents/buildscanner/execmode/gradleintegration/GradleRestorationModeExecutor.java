/*
 * Undoes a Gradle integration by calling GradleIntegration.restore on the workspace path and
 * returning its result. An IntegrationException is logged with its message only; any other
 * exception is logged with the exception itself. Both cases return false.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.gradleintegration;

import io.velradex.agents.infra.integration.exceptions.IntegrationException;
import io.velradex.agents.infra.integration.gradle.GradleIntegration;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleRestorationArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class GradleRestorationModeExecutor extends ModeExecutor<GradleRestorationArguments> {

	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

	private final GradleIntegration gradleIntegration;

	public GradleRestorationModeExecutor(GradleRestorationArguments arguments) {
		// Uses a default GradleIntegration; the two-argument constructor accepts another one.
		this(arguments, new GradleIntegration());
	}

	public GradleRestorationModeExecutor(GradleRestorationArguments arguments,
	                                     GradleIntegration gradleIntegration) {
		super(arguments);
		this.gradleIntegration = gradleIntegration;
	}

	@Override
	public boolean execute() {
		try {
			return gradleIntegration.restore(getArguments().getWorkspacePath());
		}
		catch (IntegrationException ie) {
			CONSOLE_LOG.error("Failed to restore the original Gradle project: {}", ie.getMessage());
		}
		catch (Exception e) {
			CONSOLE_LOG.error("Failed to restore the original Gradle project", e);
		}
		return false;
	}

	@Override
	public boolean isTokenRelevant() {
		//token validity does not make sense in this mode
		return false;
	}
}
